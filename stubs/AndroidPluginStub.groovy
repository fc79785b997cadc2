/*
 * Plain stand-in of the Android Gradle plugin, which creates no variants under ProjectBuilder here.
 * Applied by the id com.android.application, it holds only what FastPlugin and
 * AndroidTaskConfigurator call: the android extension with its source sets main, debug and release,
 * the application variants debug and release with their compile tasks, and the preBuild task.
 */
import javax.inject.Inject

import org.gradle.api.DomainObjectSet
import org.gradle.api.NamedDomainObjectContainer
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.file.SourceDirectorySet
import org.gradle.api.model.ObjectFactory
import org.gradle.api.tasks.compile.JavaCompile

class AndroidPluginStub implements Plugin<Project> {

    @Override
    void apply(Project project) {
        project.plugins.apply('java-base')
        def android = new AndroidExtensionStub(
                sourceSets: project.objects.domainObjectContainer(AndroidSourceSetStub),
                applicationVariants: project.objects.domainObjectSet(AndroidVariantStub))
        project.extensions.add('android', android)
        Task preBuild = project.task('preBuild')
        ['main', 'debug', 'release'].each { android.sourceSets.create(it) }
        ['debug', 'release'].each { name ->
            def sourceSets = [android.sourceSets.main, android.sourceSets.getByName(name)]
            def compile = project.tasks.create("compile${name.capitalize()}JavaWithJavac", JavaCompile) {
                source(sourceSets*.java)
                classpath = project.files()
                destinationDirectory.set(new File(project.buildDir, "intermediates/javac/$name"))
                dependsOn preBuild
            }
            android.applicationVariants.add(new AndroidVariantStub(name: name, sourceSets: sourceSets, javaCompile: compile))
        }
    }
}

class AndroidExtensionStub {
    NamedDomainObjectContainer<AndroidSourceSetStub> sourceSets
    DomainObjectSet<AndroidVariantStub> applicationVariants
}

class AndroidSourceSetStub {
    final String name
    final SourceDirectorySet java

    @Inject
    AndroidSourceSetStub(String name, ObjectFactory objects) {
        this.name = name
        java = objects.sourceDirectorySet(name, "$name Java source")
        java.srcDir("src/$name/java")
    }
}

class AndroidVariantStub {
    String name
    List<AndroidSourceSetStub> sourceSets
    JavaCompile javaCompile

    void registerJavaGeneratingTask(Task task, File... folders) {
        javaCompile.source(folders)
        javaCompile.dependsOn task
    }
}
