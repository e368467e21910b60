/*
 * Performs semantic analysis of a parsed Palio model. make walks the top-level elements in order,
 * and resolvePalioModelElement dispatches each one by type to a resolver that recurses into its
 * children. Resolvers attach InformativeInspectionResult entries for unknown classes, methods or
 * variables and for type mismatches. Two pieces of state carry over from one element to the next:
 * the table of local variable types and the list of imports. Because of this, an import or an
 * assignment only affects elements that come after it.
 */
package solvitix.model.palio;

import java.util.ArrayList;
import java.util.HashMap;

import solvitix.model.InformativeInspectionResult;
import solvitix.model.palio.element.PalioModelClassCast;
import solvitix.model.palio.element.PalioModelConstant;
import solvitix.model.palio.element.PalioModelHashParameters;
import solvitix.model.palio.element.PalioModelImport;
import solvitix.model.palio.element.PalioModelLocalVariable;
import solvitix.model.palio.element.PalioModelLocalVariableMethod;
import solvitix.model.palio.element.PalioModelMethod;
import solvitix.model.palio.element.superPalio.SuperPalioModelAssignment;
import solvitix.model.palio.element.superPalio.SuperPalioModelConjunction;
import solvitix.model.palio.element.superPalio.SuperPalioModelDisjunction;
import solvitix.model.palio.element.superPalio.SuperPalioModelNegation;
import solvitix.model.palio.element.superPalio.SuperPalioModelQuestion;
import solvitix.project.PalioModuleRegistry;
import solvitix.project.Session;

import palio.DefaultClassMappingTable;

import pl.com.torn.jpalio.lang.classes.PalioClassInfo;
import pl.com.torn.jpalio.lang.classes.PalioClassRegistry;
import pl.com.torn.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.torn.jpalio.lang.classes.SharedPalioClassInfo;
import pl.com.torn.jpalio.lang.modules.PalioModuleFunctionInfo;
import pl.com.torn.jpalio.lang.modules.PalioModuleInfo;

import torn.omea.framework.errors.OmeaException;
import torn.util.TextUtils;

/**
 * Holds per-run state, so a single instance should not analyse two models at the same time.
 */
public class CompilationAnalyze {

  private final Session session;

  private final PalioModuleRegistry moduleRegistry;

  private final PalioClassRegistry classRegistry;

  /**
   * Maps each local variable name to the type given at its first registration; addLocalVariable
   * never overwrites an entry.
   */
  private final HashMap<String, PalioClassInfo> localVariableRegistry;

  /**
   * Import strings kept in declaration order; cast resolution tries them in this order and stops
   * at the first hit.
   */
  private final ArrayList<String> importPackages;

  public CompilationAnalyze(Session session) {

    this.session = session;

    this.moduleRegistry = session.getModuleRegistry();

    this.classRegistry = session.getClassRegistry();

    this.localVariableRegistry = new HashMap<String, PalioClassInfo>();

    this.importPackages = new ArrayList<String>();

    // This is a static call, so the registry applies to SharedPalioClassInfo as a whole, not just
    // to this instance.
    SharedPalioClassInfo.setSharedRegistry(classRegistry);

  }

  /**
   * Analyses one model and stores the results on its elements.
   */
  public void make(PalioInternalModel model) throws OmeaException {

    System.out.println("Rozpoczeto kompilacje modelu");
    // Both tables are cleared so that variables and imports from an earlier model do not leak into
    // this one.
    localVariableRegistry.clear();
    importPackages.clear();
    // Any exception, including a Throwable, only has its stack trace printed. The loop stops at
    // that point, so later top-level elements are left unanalysed.
    try {
      for (PalioModelElement element : model.getChildren()) {
        resolvePalioModelElement(element);
      }
    } catch (PalioClassRegistryException e) {
      e.printStackTrace();
    } catch (Throwable e) {
      e.printStackTrace();
    }
    System.out.println("Skonczono kompilacje modelu");
  }

  /**
   * Dispatches on the runtime type. Order matters only where one tested type extends another. Any
   * element type not listed falls through to plain recursion into its children.
   */
  private void resolvePalioModelElement(PalioModelElement element) throws OmeaException,
          PalioClassRegistryException {

    assert element != null : "Error in model, element should not be null";
    if (element == null)
      return;

    if (element instanceof PalioModelMethod) {
      resolveMethod((PalioModelMethod) element);
    } else if (element instanceof PalioModelLocalVariable) {
      resolveLocalVariable((PalioModelLocalVariable) element);
    } else if (element instanceof SuperPalioModelConjunction ||
            element instanceof SuperPalioModelDisjunction ||
            element instanceof SuperPalioModelNegation) {
      resolveSuperPalioBools(element);
    } else if (element instanceof SuperPalioModelQuestion) {
      resolveSuperPalioModelQuestion((SuperPalioModelQuestion) element);
    } else if (element instanceof PalioModelClassCast) {
      resolvePalioModelClassCast((PalioModelClassCast) element, true);
    } else if (element instanceof PalioModelLocalVariableMethod) {
      resolvePalioModelLocalVariableMethod((PalioModelLocalVariableMethod) element);
    } else if (element instanceof SuperPalioModelAssignment) {
      resolveSuperPalioModelAssignment((SuperPalioModelAssignment) element);
    } else if (element instanceof PalioModelHashParameters) {
      resolvePalioModelHashParameters((PalioModelHashParameters) element);
    } else if (element instanceof PalioModelImport) {
      resolvePalioModelImport((PalioModelImport) element);
    } else {
      resolvePalioModelExpression(element);
    }

  }

  private void resolvePalioModelImport(PalioModelImport element) throws OmeaException {

    importPackages.add(element.getImportedPackages());

  }

  /**
   * Each parameter is a class cast whose casted expression names a new local variable, with the
   * cast type as that variable's type.
   */
  private void resolvePalioModelHashParameters(PalioModelHashParameters element)
          throws OmeaException, PalioClassRegistryException {

    for (PalioModelExpression child : element.getParameters()) {

      assert child != null : "Error in model child should not be null";
      if (child == null)
        continue;

      // The cast to PalioModelClassCast below depends on this; with assertions disabled, any other
      // type would throw ClassCastException.
      assert (child instanceof PalioModelClassCast) :
              "Wrong in model childs of PMHP must be PMCC type";

      // A name that is already registered is reported and skipped, so the first declaration keeps
      // its type.
      if (localVariableRegistry.containsKey(((PalioModelClassCast) child).getCastedExpression().getName())) {
        child.addInspectionResult(new InformativeInspectionResult(
                InformativeInspectionResult.LOCAL_VARIABLE_NAME_EXISTS,
                true,
                ((PalioModelClassCast) child).getCastedExpression().getName()));
      } else {
        // Passing false leaves the casted expression unresolved. It is a name being declared, so
        // resolving it would report it as an unknown variable.
        resolvePalioModelClassCast((PalioModelClassCast) child, false);
        addLocalVariable(child, ((PalioModelClassCast) child).getCastedExpression().getName(),
                ((PalioModelClassCast) child).getResultClass());
      }
    }

  }

  /**
   * Only the right side is resolved. Resolving a local-variable left side would report it as
   * unknown on its first assignment.
   */
  private void resolveSuperPalioModelAssignment(SuperPalioModelAssignment assignment) throws OmeaException, PalioClassRegistryException {

    assert assignment != null : "Error in semantic model - null in child list";

    // The right side must be resolved before getResultClass is read, so that its type is known
    // when the variable is registered.
    resolvePalioModelElement(assignment.getRightSide());

    // Only assignments to a plain local variable register a type; any other left side is ignored
    // here.
    if (assignment.getLeftSide() instanceof PalioModelLocalVariable) {
      addLocalVariable(assignment, assignment.getLeftSide().getName(),
              assignment.getRightSide().getResultClass());
    }

  }

  private void resolvePalioModelLocalVariableMethod(PalioModelLocalVariableMethod localVarMethod)
          throws OmeaException, PalioClassRegistryException {

    // Children are resolved first, so each parameter's result class is available for the message
    // below.
    resolvePalioModelExpression(localVarMethod);

    if (localVarMethod.getMethod() == null) {

      // The message arguments are the method name followed by each parameter's class name. For
      // example, a two-parameter call gives a three-entry array.
      final String[] paramsNames = new String[localVarMethod.getParameters().size() + 1];
      paramsNames[0] = localVarMethod.getName();
      for (int i = 0; i < localVarMethod.getParameters().size(); i++) {
        paramsNames[i + 1] = localVarMethod.getParameters().get(i).getResultClass().getClassName();
      }

      localVarMethod.addInspectionResult(
              new InformativeInspectionResult(InformativeInspectionResult.UNKNOWN_METHOD_NAME,
                      true, paramsNames));
    }

  }

  /**
   * Looks up the cast type in this order: through the Palio-to-Java mapping table, then by its own
   * name, then by combining it with the imports. If nothing is found, it reports the type and
   * falls back to the shared object class.
   */
  private void resolvePalioModelClassCast(PalioModelClassCast classCast, boolean resolveCastedExpression) throws OmeaException, PalioClassRegistryException {

    if (resolveCastedExpression) {
      resolvePalioModelElement(classCast.getCastedExpression());
    }

    PalioClassInfo classInfo = classRegistry.getClass(
            DefaultClassMappingTable.palioToJavaClass(classCast.getCastType().getName()));

    if (classInfo == null) {
      classInfo = classRegistry.getClass(classCast.getCastType().getName(), true);
      if (classInfo == null) {
        for (String imported : importPackages) {

          // For a wildcard import, the trailing "*" is dropped and the type name appended. For
          // example, "java.util.*" with cast type "List" gives "java.util.List".
          if (imported.endsWith(".*")) {
            classInfo = classRegistry.getClass(
                    imported.substring(0, imported.length() - 1) + classCast.getCastType().getName(),
                    true);
            if (classInfo != null) break;
          } else if (imported.endsWith(classCast.getCastType().getName())) {
            classInfo = classRegistry.getClass(imported, true);
            if (classInfo != null) break;
          }

        }
      }
    }

    if (classInfo == null) {
      classCast.getCastType().addInspectionResult(
              new InformativeInspectionResult(InformativeInspectionResult.UNKNOWN_CLASS_NAME,
                      true, classCast.getCastType().getName()));
      // A fallback class is still set, so later reads of the cast's result class get a value and
      // not null.
      classCast.setCastClass(SharedPalioClassInfo.getClassObject());
    } else {
      classCast.setCastClass(classInfo);
    }
  }

  private void resolveSuperPalioModelQuestion(SuperPalioModelQuestion element)
          throws OmeaException, PalioClassRegistryException {

    // Children, including the condition, are resolved first so that the condition's result class
    // is set.
    resolvePalioModelExpression(element);

    // Types are compared by class name rather than by identity.
    if (!element.getCondition().getResultClass().getClassName().equals
            (SharedPalioClassInfo.getClassBoolean().getClassName())) {
      element.addInspectionResult(
              new InformativeInspectionResult(InformativeInspectionResult.CONDITION_MUST_BE_BOOLEAN_TYPE,
                      true, element.getName()));
    }

  }

  /**
   * Handles conjunction, disjunction and negation. Every expression child must have Boolean result
   * type. A mismatch is reported on the child, with the operator's name as the message argument.
   */
  private void resolveSuperPalioBools(PalioModelElement element)
          throws PalioClassRegistryException, OmeaException {

    resolvePalioModelExpression(element);

    for (PalioModelElement child : element.getChildren()) {

      assert child != null : "Error in semantic model - null in child list";

      if (child instanceof PalioModelExpression &&
              (!((PalioModelExpression) child).getResultClass().getClassName().equals(
                      SharedPalioClassInfo.getClassBoolean().getClassName()))) {
        child.addInspectionResult(
                new InformativeInspectionResult(InformativeInspectionResult.ALL_PARAMETERS_MUST_BE_BOOLEAN_TYPE,
                        true, element.getName()));
      }

    }
  }

  private void resolvePalioModelExpression(PalioModelElement expr)
          throws OmeaException, PalioClassRegistryException {

    assert expr != null : "Error in semantic model - null in child list";
    if (expr == null) return;

    for (PalioModelElement child : expr.getChildren()) {
      resolvePalioModelElement(child);
    }

  }

  /**
   * Looks up the type from earlier assignments, hash parameters or setParam calls. A name used
   * before any of these is reported as an unknown local variable.
   */
  private void resolveLocalVariable(PalioModelLocalVariable child) {
    assert (child != null) : "Error in semantic model - null in child list";
    final PalioClassInfo localVariableClassInfo = localVariableRegistry.get(child.getName());
    if (localVariableClassInfo != null) {
      child.setLocalVariableType(localVariableClassInfo);
    } else {
      child.addInspectionResult(
              new InformativeInspectionResult(InformativeInspectionResult.UNKNOWN_LOCAL_VARIABLE,
                      true, child.getName()));

    }
  }

  /**
   * Resolves the parameters first, then matches the method by name and parameter classes against
   * module functions. If the call is a palio.setParam or palio.setLocalParam with a constant
   * string name, it then registers a local variable.
   */
  private void resolveMethod(PalioModelMethod method) throws OmeaException,
          PalioClassRegistryException {

    PalioClassInfo[] paramsClasses;

    assert (method != null) : "Error in semantic model - null in child list";

    for (PalioModelExpression parameter : method.getParameters()) {
      resolvePalioModelElement(parameter);
    }

    paramsClasses = new PalioClassInfo[method.getParameters().size()];
    // Slot 0 holds the method name and the following slots hold the parameter type names converted
    // by getClassName, used as message arguments.
    final String[] paramsNames = new String[method.getParameters().size() + 1];
    paramsNames[0] = method.getName();
    for (int i = 0; i < method.getParameters().size(); i++) {
      PalioModelExpression exp = method.getParameters().get(i);
      paramsClasses[i] = exp.getResultClass();
      paramsNames[i + 1] = getClassName(exp.getResultClass());
    }

    String methodName;
    PalioModuleFunctionInfo functionInfo = null;

    // An unqualified name is looked up in each default module in turn; the first module with a
    // match wins, and modules missing from the registry are skipped.
    if (TextUtils.countChars(method.getInternalName(), '.') < 1) {
      for (String moduleName : PalioModuleRegistry.DEFAULT_MODULES) {
        final PalioModuleInfo module = moduleRegistry.getModule(moduleName);
        if (module == null) continue;
        methodName = method.getInternalName();
        functionInfo = module.getMatch(methodName, paramsClasses);
        if (functionInfo != null) {
          method.setRegistryMethod(functionInfo);
          break;
        }
      }
    } else {
      // A qualified name splits at the last dot. For example, "a.b.f" looks up function "f" in
      // module "a.b".
      final String moduleName = method.getInternalName().substring(
              0, method.getInternalName().lastIndexOf('.'));
      final PalioModuleInfo module = moduleRegistry.getModule(moduleName);
      methodName = method.getInternalName().substring(
              method.getInternalName().lastIndexOf('.') + 1);
      functionInfo = module == null ? null : module.getMatch(methodName, paramsClasses); // an unknown module's method is unknown
      method.setRegistryMethod(functionInfo);
    }

    if (functionInfo == null) {
      method.addInspectionResult(
              new InformativeInspectionResult(InformativeInspectionResult.UNKNOWN_METHOD_NAME,
                      true, paramsNames));
    }

    // palio.setParam only declares a variable when its constant name starts with "@". For example,
    // "@x" registers "x" with the type of the second parameter.
    if (functionInfo != null && method.getInternalName().equals("palio.setParam")
            && method.getParameters().get(0) instanceof PalioModelConstant
            && (method.getParameters().get(0).getResultClass() == SharedPalioClassInfo.getClassString() ||
            method.getParameters().get(0).getResultClass().getClassName().equals(
                    SharedPalioClassInfo.getClassString().getClassName()))
            && method.getParameters().get(0).getName().startsWith("@")) {

      addLocalVariable(method, method.getParameters().get(0).getName().substring(1),
              method.getParameters().get(1).getResultClass());

    }

    // palio.setLocalParam declares a variable either way; a leading "@" is stripped, so "@x" and
    // "x" both register "x".
    if (functionInfo != null && method.getInternalName().equals("palio.setLocalParam")
            && method.getParameters().get(0) instanceof PalioModelConstant
            && (method.getParameters().get(0).getResultClass() == SharedPalioClassInfo.getClassString() ||
            method.getParameters().get(0).getResultClass().getClassName().equals(
                    SharedPalioClassInfo.getClassString().getClassName()))) {

      if (method.getParameters().get(0).getName().startsWith("@")) {
        addLocalVariable(method, method.getParameters().get(0).getName().substring(1),
                method.getParameters().get(1).getResultClass());
      } else {
        addLocalVariable(method, method.getParameters().get(0).getName(),
                method.getParameters().get(1).getResultClass());
      }

    }

  }

  /**
   * The first registration fixes the variable's type. A later one is only checked: if its type is
   * not assignable to the stored type, a mismatch naming both types is reported, and the stored
   * type stays as it is.
   */
  private void addLocalVariable(PalioModelElement element, String name,
                                PalioClassInfo classInfo) throws PalioClassRegistryException {
    if (localVariableRegistry.containsKey(name)) {
      if (!localVariableRegistry.get(name).isAssignableFrom(classInfo)) {
        element.addInspectionResult(
                new InformativeInspectionResult(InformativeInspectionResult.CANNOT_ASSIGN_DIFFERENT_TYPE,
                        true, getClassName(localVariableRegistry.get(name)), getClassName(classInfo)));
      }
    } else {
      localVariableRegistry.put(name, classInfo);
    }
  }

  /**
   * Prefers the Palio name mapped from the wrapped Java class, and falls back to the registry's
   * class name when no Java class is wrapped.
   */
  private String getClassName(PalioClassInfo classInfo) throws PalioClassRegistryException {
    final Class jvClass = classInfo.getInternalData().getWrappedClass();
    return jvClass != null ? DefaultClassMappingTable.javaClassToPalio(jvClass) : classInfo.getClassName();
  }

}
