/*
 * Runs the auth and codegen task actions against AccountApiStub, which reads its accounts from
 * stubs/accounts.json relative to the working directory. It checks that an enabled key's data
 * reaches data.json and is escaped into KeystoreHolder.java, that rejected keys and an unreachable
 * API write nothing, and that codegen without data writes nothing.
 */
package com.dorvebex.fast.gradle

import groovy.json.JsonSlurper
import org.gradle.api.Project
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static com.dorvebex.fast.gradle.FastPluginTest.project
import static com.dorvebex.fast.gradle.FastPluginTest.runActions
import static org.junit.jupiter.api.Assertions.*

class FastTasksTest {

    @TempDir
    File dir

    private Project withStub(Closure body) {
        // Port 0 lets the system choose a free port, which is read back from the server address.
        def server = AccountApiStub.start(0, new File('stubs/accounts.json'))
        // The property is not cleared afterwards, so it keeps naming the stopped server.
        System.setProperty('fastsdk.apiUrl', "http://127.0.0.1:${server.address.port}")
        try {
            Project project = project(dir, 'java', 'com.dorvebex.fast')
            body(project)
            return project
        } finally {
            server.stop(0)
        }
    }

    private static File auth(Project project, String key) {
        project.fastsdk.apiKey = key
        runActions(project.tasks.getByName('auth'))
        return new File(project.buildDir, 'fastsdk/data.json')
    }

    @Test
    void authFetchesTheAccountDataThatCodegenEmbeds() {
        withStub { Project project ->
            File data = auth(project, 'demo-key')
            assertEquals([error: 0, message: 'ok', data: 'keystore "demo"\\path\nline 2'], new JsonSlurper().parse(data))
            runActions(project.tasks.getByName('generateMainFastClasses'))
            File holder = new File(dir, 'build/generated/source/fast/classes/main/com/dorvebex/fast/core/internal/KeystoreHolder.java')
            // The quotes become \", the backslash becomes \\ and the newline becomes the octal
            // escape \012.
            assertTrue(holder.text.contains('DATA = "keystore \\"demo\\"\\\\path\\012line 2";'))
        }
    }

    @Test
    void authWritesNothingWithoutAnEnabledAccount() {
        Project project = withStub {
            // Inside the closure, it is the project that withStub passes in.
            ['unknown-key', 'disabled-key', ''].each { key -> assertFalse(auth(it, key).exists(), key) }
        }
        // The server has already stopped here, so this checks that an unreachable API leaves no
        // data file.
        assertFalse(auth(project, 'demo-key').exists())
    }

    @Test
    void codegenWithoutDataGeneratesNothing() {
        Project project = project(dir, 'java', 'com.dorvebex.fast')
        def task = project.tasks.getByName('generateMainFastClasses')
        runActions(task)
        assertFalse(new File(task.outputDir.get().asFile, 'com').exists())
    }
}
