package solvitix.project;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SessionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An admin may all (the other roles' rules are tried by the Modules menu in ModuleManagerTest). */
    @Test
    public void anAdminHasEveryRole() throws Exception {
        Files.writeString(folder.newFile("instance.txt").toPath(), "role admin\n");
        // The only role declared is admin, yet hasRoles(true) holds.
        assertTrue(new Session(folder.getRoot()).hasRoles(true));
    }
}
