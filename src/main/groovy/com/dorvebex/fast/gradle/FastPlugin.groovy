/*
 * Sets up a Gradle plugin that only acts once the java-base plugin is present: it creates the Fast
 * extension, attaches a Fast source directory set to each source set, and registers an auth task
 * and a generateFastClasses task. One check, an 'android' property with non-empty source sets,
 * decides whether Android or plain JVM source sets are used and which configurator factory
 * finishes the class-generation task. The extension must exist before the tasks so its apiKey
 * property can be handed to the auth task.
 */
package com.dorvebex.fast.gradle

import com.dorvebex.fast.gradle.android.AndroidTaskConfiguratorFactory
import com.dorvebex.fast.gradle.jvm.JvmTaskConfiguratorFactory

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.file.SourceDirectorySet
import org.gradle.api.provider.Property

class FastPlugin implements Plugin<Project> {

    public static final String TASK_GROUP = 'fastsdk'

    private Project project

    @Override
    void apply(Project project) {
        this.project = project
        // withId runs the closure at once if java-base is already applied, or later when it is, so
        // plugin order in the build script does not matter.
        project.plugins.withId('java-base') {
            applyFastPlugin()
        }
        // once the task graph is ready, fail with a readable message if the java-base plugin was never applied
        project.gradle.taskGraph.whenReady {
            if (!project.plugins.hasPlugin('java-base')) {
                throw new IllegalArgumentException(
                        "Fast plugin couldn't be applied without Android or Java or Kotlin plugin."
                )
            }
        }
    }

    private void applyFastPlugin() {
        // The apiKey Property is passed on unresolved, so a value set later in the build script
        // still reaches the auth task.
        def extension = project.extensions.create(FastExtension.NAME, FastExtension, project)
        createSourceSetExtensions()
        addFastTasks(extension.apiKey)
    }

    private void addFastTasks(Property<String> key) {
        Task auth = project.tasks.create('auth', AuthTask) {
            group = TASK_GROUP
            apiKey = key
            outputDir.set(new File(project.buildDir, 'fastsdk'))
        }
        // Deferred because preBuild may not exist while apply runs; getByName throws if it is
        // still absent after evaluation.
        project.afterEvaluate {
            project.tasks.getByName('preBuild').dependsOn(auth)
        }

        Task fastClassGenTask = project.task('generateFastClasses')
        fastClassGenTask.group = TASK_GROUP

        if (isAndroidProject()) {
            AndroidTaskConfiguratorFactory.create(project).configureTasks(fastClassGenTask)
        } else {
            JvmTaskConfiguratorFactory.create(project).configureTasks(fastClassGenTask)
        }
    }

    /*
     * Registers a 'FastSourceDirectorySet' extension on every source set.
    */
    private void createSourceSetExtensions() {
        getSourceSets().all { sourceSet ->
            sourceSet.extensions.add(SourceDirectorySet, FastSourceDirectorySet.NAME,
                    FastSourceDirectorySet.create(sourceSet.name, project.objects))
        }
    }

    private boolean isAndroidProject() {
        // Groovy truth treats an empty source set container as false, so such a project takes the
        // JVM path.
        return project.hasProperty('android') && project.android.sourceSets
    }

    private getSourceSets() {
        return isAndroidProject() ? project.android.sourceSets : project.sourceSets
    }

}
