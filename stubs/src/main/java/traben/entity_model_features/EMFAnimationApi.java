// Stand-in for EMF's animation API: keeps the registered vanilla-model conditions and asks them.
package traben.entity_model_features;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class EMFAnimationApi {
    public static final List<Function<Object, Boolean>> CONDITIONS = new CopyOnWriteArrayList<>();

    public static void registerVanillaModelCondition(Function<Object, Boolean> condition) {
        CONDITIONS.add(condition);
    }

    /** Asked while EMF animates an entity: true keeps it on the vanilla model. */
    public static boolean keepsVanillaModel(Object entity) {
        for (Function<Object, Boolean> condition : CONDITIONS) {
            if (Boolean.TRUE.equals(condition.apply(entity))) return true;
        }
        return false;
    }
}
