/*
 * Static factory that returns a new JvmTaskConfigurator bound to the given project.
 */
package com.dorvebex.fast.gradle.jvm

import org.gradle.api.Project

class JvmTaskConfiguratorFactory {
    public static JvmTaskConfigurator create(Project project) {
        return new JvmTaskConfigurator(project)
    }
}
