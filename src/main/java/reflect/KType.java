/*
 * A reflected type that declares nothing beyond ReflectElement.
 */
package reflect;

public interface KType extends ReflectElement {

}
