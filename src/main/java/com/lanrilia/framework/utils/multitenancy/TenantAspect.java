/*
 * Guards methods and classes annotated with WithTenant. Before the call proceeds, it requires a
 * TenantContext on the current thread with a UUID loaded, and throws otherwise. Its order value is
 * 2000, so advice with a lower value takes precedence over it.
 */
package com.lanrilia.framework.utils.multitenancy;

import com.lanrilia.framework.utils.aspect.BaseAspect;
import com.lanrilia.framework.utils.multitenancy.exceptions.NoTenantContextException;
import com.lanrilia.framework.utils.multitenancy.exceptions.NoTenantIdentifierException;
import com.lanrilia.framework.utils.spring.AnnotationTools;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class TenantAspect extends BaseAspect implements Ordered {

    @Override
    public int getOrder() {
        return 2000;
    }

    /*
     * DECLARATIONS
     */
    @Pointcut("@annotation(WithTenant) || @within(WithTenant)")
    public void withTenant() {
    }

    @Around("withTenant()")
    public Object executeWithTenant(ProceedingJoinPoint joinPoint) throws Throwable {
        // The method's annotation is looked up first, then the class's. A null result is reported
        // as a missing context, the same as having no TenantContext.
        WithTenant withTenant = AnnotationTools.findMethodThenClassAnnotation(getMethod(joinPoint), WithTenant.class);

        TenantContext tenantContext = TenantContext.getInstance();
        if (tenantContext == null || withTenant==null) throw new NoTenantContextException();
        if (tenantContext.getUuid() == null) throw new NoTenantIdentifierException();

        return joinPoint.proceed();
    }
}
