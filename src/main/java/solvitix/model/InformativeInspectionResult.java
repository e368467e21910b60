package solvitix.model;

import solvitix.util.Language;

/**
 * Domyślna implementacja interfejsu {@link InspectionResult}<br>
 * Tworzy etykietę z wykorzystaniem klasy {@link StringBuilder}.
 */
public class InformativeInspectionResult implements InspectionResult {
	private final String message;
	private final boolean error;
	private final String[] parameters;

	/**
	 * Klucz dla {@link Language}, reprezentuje messeg 'Unknown local variable*'.<br>
	 * Wymaga przekazania co najmniej 1 parametru! 
	 */
	public static final String UNKNOWN_LOCAL_VARIABLE = "semantic.error.unknownLocalVariable";
	/**
	 * Klucz dla {@link Language}, reprezentuje message 'Unknown method name*'.<br>
	 * Dowolna liczba parametrów, parameternts[0] - nazwa metody, pozostałe - argumenty metody.
	 */
	public static final String UNKNOWN_METHOD_NAME = "semantic.error.unknownMethodName";
	/**
	 * Klucz dla {@link Language}, reprezentuje messeg 'Condition must be boolean type'.<br>
	 * 
	 */
	public static final String CONDITION_MUST_BE_BOOLEAN_TYPE = "semantic.error.conditionMustBeBooleanType";
	/**
	 * Klucz dla {@link Language}, reprezentuje messeg 'All parameters must be boolean!'.<br>
	 * 
	 */
	public static final String ALL_PARAMETERS_MUST_BE_BOOLEAN_TYPE = "semantic.error.allParametersMustBeBooleanType";
	/**
	 * Klucz dla {@link Language}, reprezentuje messeg 'Cannot assign %s type to %s variable.'.<br>
	 * Wymaga przekazania dokładnie 2 parametrów! 
	 */
	public static final String CANNOT_ASSIGN_DIFFERENT_TYPE = "semantic.error.cannotAssignDifferentType";
	/**
	 * Klucz dla {@link Language}, reprezentuje messeg 'Local variable with given name exists'.<br>
	 * Wymaga przekazania 1 parametru.
	 */
	public static final String LOCAL_VARIABLE_NAME_EXISTS = "semantic.error.localVariableWithThisNameExists";
	
	/**
	 * Klucz dla {@link Language}, reprezentuje messeg 'Class name with given name unknown.'.<br>
	 * Wymaga przekazania 1 parametru.
	 */
	public static final String UNKNOWN_CLASS_NAME = "semantic.error.classUnknown";
	/**
	 * Klucz dla {@link Language}, reprezentuje messeg 'Object ID unkown.'.<br>
	 * Wymaga przekazania 1 parametru.
	 */
	public static final String UNKNOWN_OBJECT_ID = "semantic.error.objectIdUnknown";
	
	/**
	 * Klucz dla {@link Language}, reprezentuje Unknow object code.
	 */
	public static final String UNKNOWN_OBJECT_CODE = "semantic.error.obcjectCodeUnknow";
	
	/**
	 * 
	 * @param message Klucz dla {@link Language}
	 * @param isError jeżeli false to reprezentuje Warning w przeciwnym wypadku Error
	 * @param parameters Parametry, ich ilość lub znaczenie zależy od typu messege.
	 */
	public InformativeInspectionResult(String message, boolean isError, String... parameters) {
		this.message = message;
		this.error = isError;
		// The varargs array is kept by reference, so a caller passing its own array can still
		// change the parameters afterwards.
		this.parameters = parameters;
	}

	@Override
	public String getMessage() {
		// The message key must not be null. The assertions on parameter counts are checked only
		// when assertions are enabled; otherwise a missing parameter surfaces later as an
		// exception or as unfilled text.
		if (message.equals(CANNOT_ASSIGN_DIFFERENT_TYPE)) {
			assert parameters.length == 2 : "Parameters size must be equal 2";
			return Language.getText(message, (Object[])parameters);
		} else if (message.equals(LOCAL_VARIABLE_NAME_EXISTS)
		 || message.equals(UNKNOWN_CLASS_NAME)
		 || message.equals(UNKNOWN_OBJECT_ID)
		 || message.equals(UNKNOWN_OBJECT_CODE)) {
			 assert parameters.length == 1 : "Parameters size must be equal 1";
			 return Language.getText(message, (Object[])parameters);
		} else if (message.equals(UNKNOWN_METHOD_NAME)) {
			// Only parameters[0] goes into the localized text; the rest become an argument list,
			// and a single parameter gives "()".
			assert parameters.length >= 1 : "You must past at least method name";
			StringBuilder text = new StringBuilder();
			text.append(Language.getText(message, parameters[0]));
			if (parameters.length == 1) {
				text.append("()");
			} else {
				text.append("(");
				for (int i = 1;i < parameters.length;i++) {
					text.append(parameters[i]);
					text.append(", ");
				}
				// The trailing ", " becomes ")", e.g. ["foo", "int", "String"] gives the text for
				// foo followed by "(int, String)".
				text.replace(text.length()-2, text.length(), ")");
			}
			return text.toString();
		} else if (parameters.length > 0) {
			StringBuilder text = new StringBuilder();
			text.append(Language.getText(message));
			text.append("(");
			for (String param : parameters) {
				text.append(param);
				text.append(", ");
			}
			text.replace(text.length()-2, text.length(), ")");
			return text.toString();
		} else {
			return Language.getText(message);
		}
	}

	public boolean isError() {
		return error;
	}
}
