// Stand-in for the LuckPerms mod (stubs/): an in-memory LuckPerms on the real net.luckperms:api,
// with only what DawnVaults' permission bridge reaches by reflection (getUserManager, getUser,
// getCachedData, getPermissionData, checkPermission). The start registers it and grants nodes.
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;

public final class InMemoryLuckPerms {
    private final Map<UUID, Set<String>> nodes = new ConcurrentHashMap<>();

    /** Makes this the instance that LuckPermsProvider.get() gives, as the LuckPerms mod does on load. */
    public void register() {
        UserManager users = answer(UserManager.class, "getUser", UUID.class, arguments -> user((UUID) arguments[0]));
        LuckPerms api = answer(LuckPerms.class, "getUserManager", null, arguments -> users);
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, api);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not register the LuckPerms stand-in", exception);
        }
    }

    public void grant(UUID user, String node) {
        nodes.computeIfAbsent(user, key -> ConcurrentHashMap.newKeySet()).add(node.toLowerCase(Locale.ROOT));
    }

    private User user(UUID id) {
        CachedPermissionData permissions = answer(CachedPermissionData.class, "checkPermission", String.class, arguments -> check(id, (String) arguments[0]));
        CachedDataManager cachedData = answer(CachedDataManager.class, "getPermissionData", null, arguments -> permissions);
        return answer(User.class, "getCachedData", null, arguments -> cachedData);
    }

    /** A granted node, or a granted wildcard above it ("a.*" covers "a.b.c"), is TRUE. */
    private Tristate check(UUID id, String node) {
        Set<String> granted = nodes.getOrDefault(id, Set.of());
        String wanted = node.toLowerCase(Locale.ROOT);
        if (granted.contains(wanted) || granted.contains("*")) {
            return Tristate.TRUE;
        }
        for (int dot = wanted.indexOf('.'); dot >= 0; dot = wanted.indexOf('.', dot + 1)) {
            if (granted.contains(wanted.substring(0, dot + 1) + "*")) {
                return Tristate.TRUE;
            }
        }
        return Tristate.UNDEFINED;
    }

    private interface Answer {
        Object apply(Object[] arguments);
    }

    /** An implementation of the API type that answers the one method and refuses the rest. */
    private static <T> T answer(Class<T> type, String method, Class<?> parameter, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, called, arguments) -> {
            if (called.getName().equals(method) && Arrays.equals(called.getParameterTypes(), parameter == null ? new Class<?>[0] : new Class<?>[] {parameter})) {
                return answer.apply(arguments);
            }
            throw new UnsupportedOperationException("The LuckPerms stand-in has no " + called);
        }));
    }
}
