/*
 * Registers a PostInitializeRunner bean unless the property framework.utils.postInitialize is set
 * to something other than true; an absent property counts as true.
 */
package com.lanrilia.framework.utils.spring;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(prefix = "framework.utils", name = "postInitialize", havingValue = "true", matchIfMissing = true)
public class PostInitializeModuleConfiguration {
    @Bean
    public PostInitializeRunner postInitializeRunner() {
        return new PostInitializeRunner();
    }
}
