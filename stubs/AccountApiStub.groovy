/*
 * Stand-in of the account API that AuthTask calls; the real server cannot be reached here.
 * Answers GET /api/user/gradle-plugin on 127.0.0.1 from the accounts in a JSON file,
 * {"<apiKey>": {"data": ..., "disabled": true|false}}: an unknown or missing key gets 401, a
 * disabled account a non-zero error, any other account its data.
 * Usage: AccountApiStub <port> <accounts.json>
 */
import com.sun.net.httpserver.HttpServer
import groovy.json.JsonOutput
import groovy.json.JsonSlurper

class AccountApiStub {

    static HttpServer start(int port, File accountsFile) {
        Map accounts = new JsonSlurper().parse(accountsFile) as Map
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.loopbackAddress, port), 0)
        server.createContext('/api/user/gradle-plugin') { exchange ->
            String authorization = exchange.requestHeaders.getFirst('Authorization') ?: ''
            def account = authorization.startsWith('Bearer ') ? accounts[authorization.substring(7)] : null
            Map answer = !account ? [error: 401, message: 'Invalid api key']
                    : account.disabled ? [error: 1, message: 'Account disabled']
                    : [error: 0, message: 'ok', data: account.data]
            byte[] body = JsonOutput.toJson(answer).getBytes('UTF-8')
            exchange.responseHeaders.set('Content-Type', 'application/json')
            exchange.sendResponseHeaders(account ? 200 : 401, body.length)
            exchange.responseBody.withStream { it.write(body) }
        }
        server.start()
        return server
    }

    static void main(String[] args) {
        HttpServer server = start(args[0] as int, new File(args[1]))
        println "Account API stand-in listening on http://127.0.0.1:${server.address.port}"
    }
}
