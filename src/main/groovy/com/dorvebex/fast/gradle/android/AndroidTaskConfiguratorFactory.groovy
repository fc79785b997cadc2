/*
 * Static factory that returns a new AndroidTaskConfigurator bound to the given project.
 */
package com.dorvebex.fast.gradle.android

import org.gradle.api.Project

class AndroidTaskConfiguratorFactory {
    public static AndroidTaskConfigurator create(Project project) {
        return new AndroidTaskConfigurator(project)
    }
}
