// Stand-in for the maker's utility library (com.norsavia.utils), written from its callers in this project.
// Reflective search and replace of String values in object graphs.
package com.norsavia.utils.text;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds String values in the instance fields of objects, by reflection, and replaces them.
 */
public final class FindAndReplaceObjectProperties {

    private FindAndReplaceObjectProperties() {
    }

    /**
     * Finds the String values matching the text in the fields of each root. Static and transient
     * fields, nulls and instances of the excluded types are skipped.
     *
     * @param roots the objects to search
     * @param text the text searched for
     * @param partial true to match values containing the text, false for values equal to it
     * @param matchCase whether case matters
     * @param excludeTypes values of these types are skipped
     * @param recurse true to look into nested objects, arrays and collections as well
     * @return a mutable list of the matches
     */
    public static List<Match> find(Object[] roots, String text, boolean partial, boolean matchCase,
            List<Class<?>> excludeTypes, boolean recurse) {
        List<Match> matches = new ArrayList<>();
        for (Object root : roots) {
            new Search(root, text, partial, matchCase, excludeTypes, recurse, matches)
                    .object(root, new String[0]);
        }
        return matches;
    }

    /**
     * Writes the replacement where each match was found: inside the value when the search was
     * partial, else as the whole value.
     *
     * @param matches the matches to replace
     * @param replacement the new text
     * @throws Exception when a value cannot be written
     */
    public static void replace(Match[] matches, String replacement) throws Exception {
        for (Match m : matches) {
            m.write(replacement);
        }
    }

    /**
     * Same as {@link #replace(Match[], String)}.
     *
     * @param matches the matches to replace
     * @param replacement the new text
     * @throws Exception when a value cannot be written
     */
    public static void replace(List<Match> matches, String replacement) throws Exception {
        replace(matches.toArray(new Match[0]), replacement);
    }

    private static Pattern pattern(String text, boolean matchCase) {
        return Pattern.compile(Pattern.quote(text),
                matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    private static boolean isSystem(Class<?> c) {
        String n = c.getName();
        return n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("jdk.")
                || n.startsWith("sun.");
    }

    private static String[] append(String[] path, String segment) {
        String[] p = Arrays.copyOf(path, path.length + 1);
        p[path.length] = segment;
        return p;
    }

    /** One walk from a root, with its options and its own set of visited objects. */
    private static final class Search {
        final Object root;
        final String text;
        final boolean partial;
        final boolean matchCase;
        final List<Class<?>> excludeTypes;
        final boolean recurse;
        final List<Match> out;
        final Pattern pattern;
        final Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());

        Search(Object root, String text, boolean partial, boolean matchCase,
                List<Class<?>> excludeTypes, boolean recurse, List<Match> out) {
            this.root = root;
            this.text = text;
            this.partial = partial;
            this.matchCase = matchCase;
            this.excludeTypes = excludeTypes;
            this.recurse = recurse;
            this.out = out;
            this.pattern = pattern(text, matchCase);
        }

        void object(Object obj, String[] path) {
            if (!visited.add(obj)) {
                return;
            }
            for (Class<?> c = obj.getClass(); c != null && !isSystem(c); c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.getType().isPrimitive()) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object v;
                    try {
                        v = f.get(obj);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    value(v, append(path, "." + f.getName()), obj, f, -1);
                }
            }
        }

        void value(Object v, String[] path, Object holder, Field field, int index) {
            if (v == null || excludeTypes.stream().anyMatch(t -> t.isInstance(v))) {
                return;
            }
            if (v instanceof String) {
                String s = (String) v;
                if (partial ? pattern.matcher(s).find()
                        : matchCase ? s.equals(text) : s.equalsIgnoreCase(text)) {
                    out.add(new Match(root, path, s, holder, field, index, text, partial, matchCase));
                }
            } else if (!recurse || v instanceof Enum) {
                return;
            } else if (v.getClass().isArray()) {
                if (!v.getClass().getComponentType().isPrimitive() && visited.add(v)) {
                    for (int i = 0; i < Array.getLength(v); i++) {
                        value(Array.get(v, i), append(path, "[" + i + "]"), v, null, i);
                    }
                }
            } else if (v instanceof Collection) {
                if (visited.add(v)) {
                    int i = 0;
                    for (Object e : (Collection<?>) v) {
                        value(e, append(path, "[" + i + "]"), v, null, i++);
                    }
                }
            } else if (!isSystem(v.getClass())) {
                object(v, path);
            }
        }
    }

    /**
     * A String value found by {@link #find}, with where it lives and how it was searched.
     */
    public static class Match {
        private final Object root;
        private final String[] path;
        private final String matchedText;
        private final Object holder;
        private final Field field;
        private final int index;
        private final String text;
        private final boolean partial;
        private final boolean matchCase;

        Match(Object root, String[] path, String matchedText, Object holder, Field field, int index,
                String text, boolean partial, boolean matchCase) {
            this.root = root;
            this.path = path;
            this.matchedText = matchedText;
            this.holder = holder;
            this.field = field;
            this.index = index;
            this.text = text;
            this.partial = partial;
            this.matchCase = matchCase;
        }

        /** @return the root object passed to find */
        public Object getRootObject() {
            return root;
        }

        /** @return the path from the root, each segment with its separator, e.g. {".items", "[2]"} */
        public String[] getPropertyPath() {
            return path;
        }

        /** @return the whole value that matched */
        public String getMatchedText() {
            return matchedText;
        }

        @SuppressWarnings("unchecked")
        void write(String replacement) throws Exception {
            boolean array = field == null && holder.getClass().isArray();
            if (field == null && !array && !(holder instanceof List)) {
                throw new Exception("Cannot replace \"" + matchedText + "\": it is held in a "
                        + holder.getClass().getSimpleName() + ", which is not a list");
            }
            Object current = field != null ? field.get(holder)
                    : array ? Array.get(holder, index) : ((List<?>) holder).get(index);
            String value = partial ? pattern(text, matchCase).matcher((String) current)
                    .replaceAll(Matcher.quoteReplacement(replacement)) : replacement;
            if (field != null) {
                field.set(holder, value);
            } else if (array) {
                Array.set(holder, index, value);
            } else {
                ((List<Object>) holder).set(index, value);
            }
        }
    }
}
