// Part of the replacement servers: writes a hosts file and a TLS certificate for every host that a
// URL in the app's source names, so that the app's own URLs reach the servers on this machine.
// Usage: Hosts <source dir> <output dir>; writes hosts, server.jks and trust.jks there.
package host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Hosts {

    static final String PASSWORD = "stubpass";

    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[1]);
        Set<String> hosts = new TreeSet<String>();
        Pattern url = Pattern.compile("https?://([A-Za-z0-9.-]+)");
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                Matcher m = url.matcher(new String(Files.readAllBytes(file), "UTF-8"));
                while (m.find()) hosts.add(m.group(1));
            }
        }
        Files.createDirectories(out);
        StringBuilder hostsFile = new StringBuilder("127.0.0.1 localhost\n");
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String host : hosts) {
            hostsFile.append("127.0.0.1 ").append(host).append('\n');
            san.append(",dns:").append(host);
        }
        Files.write(out.resolve("hosts"), hostsFile.toString().getBytes("UTF-8"));

        Path server = out.resolve("server.jks"), trust = out.resolve("trust.jks"), cert = out.resolve("server.cer");
        Files.deleteIfExists(server);
        Files.deleteIfExists(trust);
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=replacement servers", "-ext", san.toString(), "-keystore", server.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "server", "-keystore", server.toString(), "-storepass", PASSWORD,
                "-file", cert.toString());
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert.toString(),
                "-keystore", trust.toString(), "-storepass", PASSWORD);
        System.out.println("hosts for the replacement servers: " + hosts);
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<String>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        for (String a : args) command.add(a);
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + command);
    }
}
