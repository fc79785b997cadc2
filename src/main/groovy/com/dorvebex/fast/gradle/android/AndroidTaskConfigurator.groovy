/*
 * Registers one codegen task per variant of an Android application, registers its
 * output folder as generated Java source of the variant, and hands each source set's fastsdk
 * sources on to its Java sources.
 */
package com.dorvebex.fast.gradle.android

import com.dorvebex.fast.gradle.FastSourceDirectorySet
import com.dorvebex.fast.gradle.TaskConfigurator

import org.gradle.api.Project
import org.gradle.api.Task

class AndroidTaskConfigurator extends TaskConfigurator {

    AndroidTaskConfigurator(final Project project) {
        super(project)
    }

    @Override
    void configureTasks(Task task) {
        def android = project.android
        android.sourceSets.all { sourceSet ->
            sourceSet.java.srcDirs(sourceSet.extensions.getByName(FastSourceDirectorySet.NAME).srcDirs)
        }
        android.applicationVariants.all { variant ->
            def codegenTask = createCodegenTask(variant.name, variant.sourceSets)
            // preBuild depends on auth, so the data is fetched before any codegen task runs
            codegenTask.dependsOn 'preBuild'
            variant.registerJavaGeneratingTask(codegenTask, codegenTask.outputDir.get().asFile)
            task.dependsOn codegenTask
        }
    }
}
