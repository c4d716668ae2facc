/*
 * Returns the reflected Method behind an AspectJ join point, for subclasses' advice to inspect.
 */
package com.lanrilia.framework.utils.aspect;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

public class BaseAspect {

	protected Method getMethod(JoinPoint joinPoint) {

		return ((MethodSignature) joinPoint.getSignature()).getMethod();	
	}
}
