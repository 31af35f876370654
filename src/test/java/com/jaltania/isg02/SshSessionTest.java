package com.jaltania.isg02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

public class SshSessionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SshServer server;
	private String knownHosts;

	@Before
	public void startServer() throws Exception {
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		// Port 0 lets the server pick a free port, which is read back with getPort once it has
		// started.
		server.setPort(0);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(folder.getRoot().toPath().resolve("hostkey")));
		server.setPasswordAuthenticator(new PasswordAuthenticator() {
			public boolean authenticate(String user, String password, ServerSession session) {
				return user.equals("admin") && password.equals("secret");
			}
		});
		// Commands run in the system shell, so the arithmetic below is expanded there.
		server.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
		server.start();
		String key = PublicKeyEntry.toString(server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
		File file = folder.newFile("known_hosts");
		// The "[host]:port key" form is how OpenSSH known_hosts lists a host on a non-default
		// port.
		Files.write(file.toPath(), Collections.singletonList("[127.0.0.1]:" + server.getPort() + " " + key));
		knownHosts = file.getPath();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	@Test
	public void runsCommandsOverOneSession() {
		SshSession ssh = new SshSession("admin", "secret", "127.0.0.1", knownHosts, server.getPort(), 5000);
		assertTrue(ssh.connect());
		assertEquals("gate ok\n", ssh.execute("echo gate ok"));
		assertEquals("2\n", ssh.execute("echo $((1+1))"));
		ssh.disconnect();
		// After disconnect, execute returns null.
		assertNull(ssh.execute("echo gone"));
	}

	@Test
	public void refusesWrongPasswordAndUnknownHostKey() throws Exception {
		assertFalse(new SshSession("admin", "wrong", "127.0.0.1", knownHosts, server.getPort(), 5000).connect());
		String empty = folder.newFile("empty_hosts").getPath();
		// With no entry for the host key, connect fails even with the right password.
		assertFalse(new SshSession("admin", "secret", "127.0.0.1", empty, server.getPort(), 5000).connect());
	}
}
