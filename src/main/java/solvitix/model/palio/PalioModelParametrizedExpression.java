/*
 * Base for expressions with parameters. All parameters sit in one container, which is the sole
 * child, so generic child traversal reaches them through it. Bounds set on the expression are
 * copied to the container.
 */
package solvitix.model.palio;

import java.util.Collections;
import java.util.List;

import solvitix.model.palio.element.PalioModelParameterContainer;

public abstract class PalioModelParametrizedExpression extends PalioModelExpression {

  protected final PalioModelParameterContainer parameters = new PalioModelParameterContainer(0, 0);

  private final List<PalioModelParameterContainer> children = Collections.
          singletonList(parameters);

  @Override
  public void setElementBounds(int start, int end) {
    super.setElementBounds(start, end);
    parameters.setElementBounds(start, end);
  }

  @Override
  public List<? extends PalioModelElement> getChildren() {
    return children;
  }

  public PalioModelParameterContainer getParameterContainer() {
    return this.parameters;
  }

  public List<PalioModelExpression> getParameters() {
    return parameters.getChildren();
  }

}
