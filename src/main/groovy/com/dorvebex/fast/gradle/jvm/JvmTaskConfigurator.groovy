/*
 * Registers one codegen task per JVM source set, hands its output folder and the source set's
 * fastsdk sources on to the Java compilation, and provides the preBuild task that auth hangs on.
 */
package com.dorvebex.fast.gradle.jvm

import com.dorvebex.fast.gradle.FastSourceDirectorySet
import com.dorvebex.fast.gradle.TaskConfigurator

import org.gradle.api.Project
import org.gradle.api.Task

class JvmTaskConfigurator extends TaskConfigurator {

    JvmTaskConfigurator(final Project project) {
        super(project)
    }

    @Override
    void configureTasks(Task task) {
        Task preBuild = project.tasks.findByName('preBuild') ?: project.task('preBuild')
        project.sourceSets.all { sourceSet ->
            def codegenTask = createCodegenTask(sourceSet.name, [sourceSet])
            codegenTask.dependsOn preBuild
            sourceSet.java.srcDir codegenTask.outputDir
            sourceSet.java.srcDirs sourceSet.extensions.getByName(FastSourceDirectorySet.NAME).srcDirs
            project.tasks.getByName(sourceSet.compileJavaTaskName).dependsOn codegenTask
            task.dependsOn codegenTask
        }
    }
}
