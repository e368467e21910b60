/*
 * Models a method call on a local variable. It finds, by reflection on the variable's resolved
 * Java class, the public method whose name and arguments match. That method's return type, with
 * primitives wrapped, becomes the expression's class.
 */
package solvitix.model.palio.element;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelParametrizedExpression;

import pl.com.torn.jpalio.lang.classes.PalioClassInfo;
import pl.com.torn.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.torn.jpalio.lang.classes.SharedPalioClassInfo;

/**
 * "$@x.name(args)": a method of a local variable, resolved on the variable's Java class.
 */
public class PalioModelLocalVariableMethod extends PalioModelParametrizedExpression {
	private final PalioModelLocalVariable variable;

	public PalioModelLocalVariableMethod(int startOffset, int stopOffset, PalioModelLocalVariable variable, String methodName) {
		setElementBounds(startOffset, stopOffset);
		this.variable = variable;
		setName(methodName);
		// The arguments start after the variable's end, one character for the dot, and the method
		// name. For example, a variable ending at 10 with method "size" puts the arguments at 15.
		parameters.setElementBounds(variable.getElementEnd() + 1 + methodName.length(), stopOffset);
	}

	@Override
	public List<? extends PalioModelElement> getChildren() {
		// Shows the variable and the argument container instead of the inherited children list.
		return Arrays.asList(variable, parameters);
	}

	/** The public method of the variable's class taking the arguments, or null. */
	public Method getMethod() throws PalioClassRegistryException {
		// Returns the first public method, in the order getMethods lists them, whose name and
		// argument count match and whose every parameter accepts its argument.
		for (Method method : variable.getResultClass().getInternalData().getWrappedClass().getMethods()) {
			if (method.getName().equals(getName()) && method.getParameterCount() == getParameters().size()) {
				boolean accepts = true;
				for (int i = 0; i < method.getParameterCount(); i++) {
					PalioClassInfo argument = getParameters().get(i).getResultClass();
					Class<?> parameter = wrap(method.getParameterTypes()[i]);
					// An argument with no known class counts as Object.
					Class<?> given = argument == null ? Object.class : argument.getInternalData().getWrappedClass();
					// Any two Number types are treated as compatible, so a Long constant matches
					// an int parameter once int is wrapped to Integer.
					accepts &= parameter.isAssignableFrom(given)
							|| Number.class.isAssignableFrom(parameter) && Number.class.isAssignableFrom(given);
				}
				if (accepts) {
					return method;
				}
			}
		}
		return null;
	}

	public PalioClassInfo getResultClass() throws PalioClassRegistryException {
		Method method = getMethod();
		// With no matching method, the class falls back to the inherited Object.
		return method == null ? super.getResultClass()
				: SharedPalioClassInfo.getSharedRegistry().getClassInfo(wrap(method.getReturnType()));
	}

	private static Class<?> wrap(Class<?> type) {
		// Maps a primitive type to its wrapper, such as int to Integer or void to Void, and
		// returns any other type unchanged.
		return MethodType.methodType(type).wrap().returnType();
	}

	public String toString() {
		return "$@" + variable.getName() + "." + getName() + "()";
	}
}
