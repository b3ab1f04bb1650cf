package reflect;

public interface FunctionDescriptor extends ReflectElement {

}
