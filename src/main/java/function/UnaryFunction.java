package function;

/**
 * A function of one argument; returns NoValue.INSTANCE when it has nothing to return.
 */
public interface UnaryFunction {
   Object invoke(Object argument);
}
