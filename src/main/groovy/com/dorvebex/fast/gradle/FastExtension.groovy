/*
 * Gradle extension object that carries a lazily configurable apiKey string property for build
 * scripts.
 */
package com.dorvebex.fast.gradle

import org.gradle.api.Project
import org.gradle.api.provider.Property

class FastExtension {

    static final String NAME = 'fastsdk'

    final Property<String> apiKey

    FastExtension(final Project project) {
        apiKey = project.getObjects().property(String)
        // Gives apiKey a value at construction, so calling get() before a build script sets it
        // does not throw.
        apiKey.set("")
    }
}
