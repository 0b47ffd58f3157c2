/*
 * Checks that a connector's state is written to its conf file, read back only after the file
 * changes, and applied by the registry.
 */
package zenmefen.runtime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenmefen.runtime.connector.Connector;

class ConnectorPersistanceTest {
	@TempDir
	Path dir;

	@Test
	void savedStateIsReadBackOnlyAfterTheFileChangesAndRemoved() throws Exception {
		String f = dir.resolve("C.class").toString();
		Connector c = new Connector("C", f);
		List<Integer> events = new ArrayList<>();
		// The registry keeps listeners statically, so only events for this connector are recorded.
		ConnectorRegistry.addConnectorRegistryListener(e -> { if (e.getConnector() == c) events.add(e.getType()); });
		ConnectorRegistry.registerConnector(c);
		c.setEnabled(false);
		File conf = ConnectorPersistance.getConfFile(c);
		// The lines hold enabled, then adaptOnClasses; event 1 comes from registering and event 2
		// follows setEnabled.
		assertEquals(List.of("false", "true"), Files.readAllLines(conf.toPath()));
		assertEquals(List.of(1, 2), events);
		assertFalse(ConnectorPersistance.loadConnector(c));

		Files.write(conf.toPath(), List.of("TRUE", "false"));
		// The modification time is moved ahead so the change is seen, and 'TRUE' must still read
		// as true.
		conf.setLastModified(conf.lastModified() + 5000);
		assertTrue(ConnectorPersistance.loadConnector(c));
		assertTrue(c.isEnabled());
		assertFalse(c.adaptOnClasses());
		assertFalse(ConnectorPersistance.loadConnector(c));

		Files.write(conf.toPath(), List.of("false", "true"));
		conf.setLastModified(conf.lastModified() + 10000);
		ConnectorRegistry.getConnectors().forEachRemaining(x -> assertNotSame(c, x));
		ConnectorPersistance.removeConfFile(new File(f));
		assertFalse(conf.exists());
	}
}
