// Stand-in for the Palio instance (the server): a folder whose files ID.CODE.palio (type 1) and
// ID.CODE.groovy (type 101) are the objects, and whose instance.txt lists the signed-in user's roles
// ("role NAME") and the module functions ("module.function(Type, ...): Type"). The objects are seen
// through the Omea stand-in: pool "objects" (Long ids), reference "object-type" to pool "object-types"
// (Long type ids), reference "tag" to pool "tags" whose attribute "content" is the text; attribute "code".
package palio;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;

public class PalioInstance {
    public static final long PALIO_TYPE = 1, GROOVY_TYPE = 101;
    private static final Pattern OBJECT_FILE = Pattern.compile("(\\d+)\\.(.+)\\.(palio|groovy)");

    /** The object ids by code. */
    public final class CodeIndex {
        public OmeaObjectId getObjectForValue(Object code) {
            return codes.get(code);
        }
    }

    private final OmeaContext context = new OmeaContext();
    private final Map<Object, OmeaObjectId> codes = new ConcurrentHashMap<>();
    private final Map<OmeaObjectId, File> files = new ConcurrentHashMap<>();
    private final Set<String> roles = new HashSet<>();
    private final List<String> moduleFunctions = new ArrayList<>();

    private final File folder;

    public PalioInstance(File folder) {
        this.folder = folder;
        try {
            for (String line : Files.readAllLines(new File(folder, "instance.txt").toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.startsWith("role "))
                    roles.add(line.substring(5).trim());
                else if (!line.isEmpty() && !line.startsWith("#"))
                    moduleFunctions.add(line);
            }
            context.pool("object-types").create(PALIO_TYPE);
            context.pool("object-types").create(GROOVY_TYPE);
            File[] list = folder.listFiles();
            for (File file : list == null ? new File[0] : list) {
                Matcher m = OBJECT_FILE.matcher(file.getName());
                if (m.matches())
                    add(Long.valueOf(m.group(1)), m.group(2), m.group(3).equals("palio") ? PALIO_TYPE : GROOVY_TYPE,
                            Files.readString(file.toPath(), StandardCharsets.UTF_8), file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the instance " + folder, e);
        }
    }

    private void add(Long id, String code, long type, String content, File file) {
        OmeaObject object = context.pool("objects").create(id);
        object.setAttribute("code", code);
        object.setReference("object-type", context.pool("object-types").getObjectId(type));
        OmeaObject tag = context.pool("tags").create(id);
        tag.setAttribute("content", content);
        object.setReference("tag", tag.getId());
        codes.put(code, object.getId());
        files.put(object.getId(), file);
    }

    public OmeaContext context() {
        return context;
    }

    public SimplePool pool(String name) {
        return context.pool(name);
    }

    public CodeIndex codeToObject() {
        return new CodeIndex();
    }

    /** The signed-in user's roles. */
    public Set<String> getRoles() {
        return roles;
    }

    /** The module function declarations, e.g. "html.write(Object): Object". */
    public List<String> getModuleFunctions() {
        return moduleFunctions;
    }

    /** Stores the text under the translation key (module lang) in the folder's translations.properties. */
    public void putTranslation(String key, String text) throws IOException {
        java.util.Properties translations = new java.util.Properties();
        java.nio.file.Path file = new File(folder, "translations.properties").toPath();
        if (Files.exists(file))
            try (java.io.Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                translations.load(r);
            }
        translations.setProperty(key, text);
        try (java.io.Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            translations.store(w, null);
        }
    }

    /** Saves the object's content: its file is written back. */
    public void save(OmeaObjectId id, String content) throws IOException {
        Files.writeString(files.get(id).toPath(), content, StandardCharsets.UTF_8);
        context.pool("tags").getObject(((SimplePool.Id) id).getKey()).setAttribute("content", content);
    }
}
