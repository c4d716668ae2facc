package com.lanrilia.framework.utils.spring;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Once its application context has been refreshed, calls every no-argument method annotated
 * {@link PostInitialize} (on the method or on a super method) of that context's singleton beans,
 * lowest order first, each once.
 */
public class PostInitializeRunner implements ApplicationListener<ContextRefreshedEvent>, ApplicationContextAware {
    private static final Logger LOGGER = LoggerFactory.getLogger(PostInitializeRunner.class);

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // Events of child contexts reach this listener too; only its own context is handled.
        if (event.getApplicationContext() != applicationContext) return;

        List<PostInitializeCall> calls = new ArrayList<>();
        for (Object bean : applicationContext.getBeansOfType(Object.class, false, false).values()) {
            // A class-based proxy is looked at through the class it was made from.
            for (Method method : ClassUtils.getUserClass(bean).getMethods()) {
                PostInitialize annotation = AnnotationTools.findMethodAnnotation(method, PostInitialize.class);
                if (annotation != null && method.getParameterCount() == 0) {
                    calls.add(new PostInitializeCall(annotation.order(), bean, method));
                }
            }
        }

        calls.sort(Comparator.comparingInt(PostInitializeCall::order));
        for (PostInitializeCall call : calls) {
            LOGGER.debug("Post initialize {} (order {})", call.method(), call.order());
            ReflectionUtils.makeAccessible(call.method());
            ReflectionUtils.invokeMethod(call.method(), call.bean());
        }
    }

    private record PostInitializeCall(int order, Object bean, Method method) {
    }
}
