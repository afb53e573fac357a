package com.quanora.test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.DefaultCredentialsProvider;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebRequest;
import com.gargoylesoftware.htmlunit.WebResponse;
import com.gargoylesoftware.htmlunit.util.WebConnectionWrapper;

/**
 * Starts one of the two programs in this JVM on a free port, as the jetty-maven-plugin start does:
 * src/main/webapp with the compiled classes as WEB-INF/classes, the start's override descriptor and
 * the sign-in stand-in's realm file. The webapp uses the test's classes (one copy of each), so each
 * test class runs in a JVM of its own (surefire reuseForks=false) and the two programs never share one.
 */
public final class WebAppServer {

	private static WebAppServer cloud;
	private static WebAppServer local;

	private final Server server;
	private final int port;

	private WebAppServer(String program) throws Exception {
		Path root = Paths.get("target", "test-webapp-" + program);
		copy(Paths.get("target", "classes"), root.resolve("WEB-INF/classes"));
		server = new Server(0);
		WebAppContext context = new WebAppContext();
		context.setContextPath("/");
		context.setBaseResource(new ResourceCollection(Resource.newResource("src/main/webapp"),
				Resource.newResource(root.toFile())));
		context.setOverrideDescriptor("src/main/jetty/" + program + "-web.xml");
		context.setParentLoaderPriority(true);
		// as the jetty-maven-plugin does: the servlet container initializers (Mojarra's finds the
		// annotated managed beans) and the annotations of WEB-INF/classes
		context.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new MetaInfConfiguration(), new FragmentConfiguration(), new AnnotationConfiguration(),
				new JettyWebXmlConfiguration() });
		HashLoginService login = new HashLoginService("hobolink", "stubs/realm.properties");
		context.getSecurityHandler().setLoginService(login);
		server.setHandler(context);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** The cloud app, started once for all tests. */
	public static synchronized WebAppServer cloud() throws Exception {
		if (cloud == null) {
			cloud = new WebAppServer("cloud");
		}
		return cloud;
	}

	/** The local app, started once for all tests. */
	public static synchronized WebAppServer local() throws Exception {
		if (local == null) {
			local = new WebAppServer("local");
		}
		return local;
	}

	public String url(String path) {
		return "http://localhost:" + port + path;
	}

	/** A browser signed in as the given realm user (null for none), running the pages' JavaScript. */
	public static WebClient browser(String user) {
		WebClient client = new WebClient(BrowserVersion.FIREFOX);
		client.getOptions().setThrowExceptionOnScriptError(false);
		client.getOptions().setThrowExceptionOnFailingStatusCode(false);
		client.getOptions().setCssEnabled(false);
		if (user != null) {
			DefaultCredentialsProvider credentials = new DefaultCredentialsProvider();
			credentials.addCredentials(user, user);
			client.setCredentialsProvider(credentials);
		}
		return client;
	}

	/**
	 * Collects the errors of the browser's Ajax answers from now on: JSF answers a failed action with a
	 * partial-response holding an error, which the page does not show.
	 */
	public static List<String> ajaxErrors(WebClient browser) {
		List<String> errors = new ArrayList<String>();
		new WebConnectionWrapper(browser) {
			@Override
			public WebResponse getResponse(WebRequest request) throws IOException {
				WebResponse response = super.getResponse(request);
				String answer = response.getContentAsString();
				if (answer != null && answer.contains("<partial-response") && answer.contains("<error>")) {
					errors.add(answer);
				}
				return response;
			}
		};
		return errors;
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
