package solvitix.project;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.torn.jpalio.lang.classes.PalioClassInfo;
import pl.com.torn.jpalio.lang.modules.PalioModuleInfo;

public class SessionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rolesAndModulesOfTheInstance() throws Exception {
        Files.writeString(folder.getRoot().toPath().resolve("instance.txt"),
                "# test\nrole designer\ntext.upper(String): String\ntext.upper(Long, Long): Long\nhtml.write(Object): Object\n");
        Session session = new Session(folder.getRoot());

        assertTrue(session.hasRoles(false, "versioner", "designer"));
        assertFalse(session.hasRoles(false, "versioner"));
        assertFalse(session.hasRoles(true, "designer"));
        Files.writeString(folder.newFolder("admin").toPath().resolve("instance.txt"), "role admin\n");
        assertTrue(new Session(new java.io.File(folder.getRoot(), "admin")).hasRoles(true));

        PalioClassInfo string = session.getClassRegistry().getClass("java.lang.String");
        PalioClassInfo object = session.getClassRegistry().getClass("java.lang.Object");
        PalioModuleInfo text = session.getModuleRegistry().getModule("text");
        assertEquals("java.lang.String", text.getMatch("upper", new PalioClassInfo[]{string}).getResultClass().getClassName());
        assertNull(text.getMatch("upper", new PalioClassInfo[]{object}));
        assertNull(text.getMatch("upper", new PalioClassInfo[]{string, string}));
        assertNotNull(session.getModuleRegistry().getModule("html").getMatch("write", new PalioClassInfo[]{string}));
        assertNotNull(session.getModuleRegistry().getModule("palio"));
        assertNull(session.getModuleRegistry().getModule("lang"));
    }
}
