/*
 * Singleton holder whose static get builds a new KotlinVersion from fixed components on every
 * call, so no instance is shared.
 */
package h4;

import kotlin.KotlinVersion;

final class KotlinVersionCurrentValue {
    public static final KotlinVersionCurrentValue INSTANCE = new KotlinVersionCurrentValue();

    public static final KotlinVersion get() { return new KotlinVersion(1, 9, 20); }

    /**
     * Private constructor; the field INSTANCE is the only instance.
     */
    private KotlinVersionCurrentValue() {
    }
}
