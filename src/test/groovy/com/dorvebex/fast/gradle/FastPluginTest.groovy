/*
 * Checks, through ProjectBuilder, that applying the plugin wires codegen tasks, task order and
 * source folders for a Java project and for an Android project, and that a project with neither
 * plugin fails once the task graph is populated. The static helpers project, writeData and
 * runActions are also imported by FastTasksTest, so changing their behaviour changes both test
 * classes.
 */
package com.dorvebex.fast.gradle

import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static org.junit.jupiter.api.Assertions.*

class FastPluginTest {

    @TempDir
    File dir

    static Project project(File dir, String... plugins) {
        Project project = ProjectBuilder.builder().withProjectDir(dir).build()
        plugins.each { project.apply plugin: it }
        // Fires the afterEvaluate listeners by hand, so any wiring the applied plugins defer to
        // that point is done before the caller reads tasks or source sets.
        project.projectEvaluationBroadcaster.afterEvaluate(project, project.state)
        return project
    }

    private static Set dependencies(Project project, String name) {
        def task = project.tasks.getByName(name)
        // Gives only direct dependencies, not transitive ones; names are collected as a Set, so
        // order and duplicates do not affect the assertions.
        task.taskDependencies.getDependencies(task)*.name as Set
    }

    @Test
    void javaProjectIsWired() {
        Project project = project(dir, 'java', 'com.dorvebex.fast')
        assertNotNull(project.extensions.findByName('fastsdk'))
        def main = project.sourceSets.main
        assertEquals(new File(dir, 'src/main/fast'), main.extensions.getByName('fastsdk').srcDirs[0])
        assertTrue(main.java.srcDirs.contains(new File(dir, 'build/generated/source/fast/classes/main')))
        assertTrue(main.java.srcDirs.contains(new File(dir, 'src/main/fast')))
        // Together with the next two assertions this pins the chain compileJava, then
        // generateMainFastClasses, then preBuild, then auth.
        assertEquals(['auth'] as Set, dependencies(project, 'preBuild'))
        assertEquals(['preBuild'] as Set, dependencies(project, 'generateMainFastClasses'))
        assertTrue(dependencies(project, 'compileJava').contains('generateMainFastClasses'))
        // The java plugin creates the main and test source sets, so exactly one codegen task per
        // source set is expected.
        assertEquals(['generateMainFastClasses', 'generateTestFastClasses'] as Set, dependencies(project, 'generateFastClasses'))
    }

    @Test
    void androidProjectIsWired() {
        Project project = project(dir, 'com.android.application', 'com.dorvebex.fast')
        assertEquals(['generateDebugFastClasses', 'generateReleaseFastClasses'] as Set, dependencies(project, 'generateFastClasses'))
        assertEquals(['auth'] as Set, dependencies(project, 'preBuild'))
        def compile = project.tasks.getByName('compileDebugJavaWithJavac')
        assertTrue(dependencies(project, compile.name).contains('generateDebugFastClasses'))
        File debug = new File(dir, 'build/generated/source/fast/classes/debug')
        // Writes the data file where auth would leave it, so codegen runs without auth or a
        // server.
        writeData(project, '{"error":0,"message":"ok","data":"debug data"}')
        runActions(project.tasks.getByName('generateDebugFastClasses'))
        assertTrue(new File(debug, 'com/dorvebex/fast/core/internal/KeystoreHolder.java').text.contains('"debug data"'))
        // Passes only if registerJavaGeneratingTask added the variant's output folder to the
        // compile task's sources.
        assertTrue(compile.source.files.any { it.path.startsWith(debug.path) })
        assertTrue(project.android.sourceSets.main.java.srcDirs.contains(new File(dir, 'src/main/fast')))
    }

    @Test
    void withoutJavaBaseTheTaskGraphCheckThrows() {
        Project project = project(dir, 'com.dorvebex.fast')
        def graph = project.gradle.taskGraph
        // Reads the graph's graphListeners field directly and calls graphPopulated on its source,
        // which triggers the plugin's check without running a build.
        def error = assertThrows(IllegalArgumentException) { graph.@graphListeners.source.graphPopulated(graph) }
        assertEquals("Fast plugin couldn't be applied without Android or Java or Kotlin plugin.", error.message)
    }

    static void writeData(Project project, String json) {
        // Must match the path that auth writes and that codegen reads.
        File data = new File(project.buildDir, 'fastsdk/data.json')
        data.parentFile.mkdirs()
        data.text = json
    }

    static void runActions(task) {
        // Runs the task's actions only, with no dependencies and no up-to-date check.
        task.actions.each { it.execute(task) }
    }
}
