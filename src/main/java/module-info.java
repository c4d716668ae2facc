/**
 *
 * This module contains all reusable config & business logic.<br>
 * It can be used in any modules <b>without any coupling</b>.
 *
 */

module lanrilia.framework.java.utils {

	/* ---< Requires modules >--- */
	requires transitive org.hibernate.orm.core;
	requires transitive java.sql;
	requires transitive jakarta.persistence;
	requires transitive jakarta.servlet;
	requires org.slf4j;
	requires java.validation;

	/* ---< Others requires transitive modules from dependencies >--- */
    requires transitive org.aspectj.weaver;
	requires transitive reflections;
	requires transitive spring.boot;
	requires transitive spring.boot.autoconfigure;
	requires transitive spring.core;
	requires transitive spring.context;
	requires transitive spring.beans;

	requires transitive com.fasterxml.jackson.databind;
	requires transitive com.fasterxml.jackson.core;
	requires transitive com.fasterxml.jackson.annotation;

	/* ---< Others modules (excluded methods calls on compilation) >--- */
	requires static com.zaxxer.hikari;

	/* ---< Others modules (included methods calls on compilation) >--- */
	requires java.naming;
	// These modules are read only by this one; a client module that calls them directly must
	// require them itself.
	requires jakarta.annotation;
	requires org.apache.commons.lang3;
	requires commons.validator;
	requires junidecode;
	requires jbcrypt;

	/* ---< Exported packages: packages accessible by client side >--- */
	exports com.lanrilia.framework.utils.json;
	// Only exported packages are visible to other modules; every other package of this module
	// stays encapsulated.
	exports com.lanrilia.framework.utils.content;
	exports com.lanrilia.framework.utils.cryptography;
	exports com.lanrilia.framework.utils.tools;
	exports com.lanrilia.framework.utils.web;
	exports com.lanrilia.framework.utils.aspect;
	exports com.lanrilia.framework.utils.multitenancy;
	exports com.lanrilia.framework.utils.spring;
	exports com.lanrilia.framework.utils.validation;
	exports com.lanrilia.framework.utils.jpa;
	exports com.lanrilia.framework.utils.multitenancy.exceptions;
	exports com.lanrilia.framework.utils.model;
}
