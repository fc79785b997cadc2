/*
 * Does Gradle's part to try the plugin: makes a project with ProjectBuilder, applies java (or
 * com.android.application with --android) and the plugin by its id, sets fastsdk.apiKey, evaluates
 * the project and runs a task after the tasks it depends on, by executing their actions.
 * Usage: RunPlugin.groovy <projectDir> [apiKey] [task] [--android]
 * The auth task reads the API address from the system property fastsdk.apiUrl.
 */
import org.gradle.api.Task
import org.gradle.testfixtures.ProjectBuilder

boolean android = args.contains('--android')
List<String> options = args.findAll { it != '--android' }
def project = ProjectBuilder.builder().withProjectDir(new File(options[0]).absoluteFile).build()
if (android) {
    project.apply plugin: 'com.android.application'
} else {
    project.apply plugin: 'java'
}
project.apply plugin: 'com.dorvebex.fast'
project.fastsdk.apiKey = options[1] ?: ''
// project.evaluate() fails with the gradle-api jar, so the evaluation listeners are fired here
project.projectEvaluationBroadcaster.afterEvaluate(project, project.state)

Set<Task> done = []
Closure run
run = { Task task ->
    if (done.add(task)) {
        task.taskDependencies.getDependencies(task).each { run(it) }
        println "> Task :${task.name}"
        task.actions.each { it.execute(task) }
    }
}
run(project.tasks.getByName(options[2] ?: 'generateFastClasses'))
// Gradle leaves a thread behind that keeps the JVM alive
System.exit(0)
