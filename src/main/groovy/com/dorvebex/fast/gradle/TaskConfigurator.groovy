/*
 * Base for objects that register FAST code generation tasks on a Gradle project: subclasses
 * implement configureTasks, and the shared createCodegenTask helper creates one FastCodegenTask
 * per source set or variant, reading build/fastsdk and writing generated sources.
 */
package com.dorvebex.fast.gradle

import org.gradle.api.Project
import org.gradle.api.Task

abstract class TaskConfigurator {

    protected final Project project

    TaskConfigurator( final Project project){
        this.project = project
    }

    abstract void configureTasks(Task task)

    protected final FastCodegenTask createCodegenTask(String sourceSetOrVariantName, Collection sourceSets) {
        //Could be an androidSourceSet or a sourceSetName
        String taskName = String.format(FastCodegenTask.NAME, sourceSetOrVariantName.capitalize())

        String sep = File.separator
        // For a name such as main this resolves to build/generated/source/fast/classes/main, so
        // each source set or variant gets its own output folder.
        final File outputFolder = new File(project.buildDir, "generated${sep}source${sep}fast${sep}classes${sep}$sourceSetOrVariantName")
        // The closure configures the new task, which Gradle sets as its delegate
        return project.tasks.create(taskName, FastCodegenTask.class) {
            group = FastPlugin.TASK_GROUP
            description = "Generate Android classes for ${sourceSetOrVariantName.capitalize()} FAST\u00A0SDK"
            final File inputFastSdk = new File(project.buildDir, 'fastsdk')

            inputDir.set inputFastSdk
            outputDir.set outputFolder
        }
    }
}
