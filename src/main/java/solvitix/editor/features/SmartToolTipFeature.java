/*
 * Builds HTML tool-tip text for the position under the mouse in a Palio editor. install stores a
 * local resolver as the component's "tool-tip-resolver" client property. For each mouse event the
 * resolver maps the point to a document offset and looks up the internal model of the edited
 * content. It collects inspection messages of model elements that cover the offset and parse
 * errors whose token covers it. It then adds a description for object-code, object-ID or method
 * tokens found by the document's tokenizer, and returns null when nothing was collected.
 */
package solvitix.editor.features;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.model.InspectionResult;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.util.DescriptionResolver;
import solvitix.util.Language;

import org.antlr.runtime.RecognitionException;

import pl.com.torn.jpalio.grammar.PalioRecognitionExceptionResolver;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.omea.framework.core.OmeaObjectId;

/** Tool tips showing inspection results, parse errors and descriptions of the token under the mouse.
 */
public class SmartToolTipFeature
{
  public static void install(JTextComponent textComponent, DescriptionResolver describer, final SemanticAnalyzer semanticAnalyzer)
  {
      class DefaultResolver implements ToolTipResolver
      {
        public String getToolTipText(MouseEvent e)
        {
          JTextComponent textComponent=(JTextComponent)e.getSource();
          // The model is looked up by the id stored in the component's "content" property, and a
          // null model skips both inspections and errors.
          OmeaObjectId id=(OmeaObjectId)textComponent.getClientProperty("content");
          PalioInternalModel model= semanticAnalyzer.getPalioModelGenerationEngine().getInternalModel(id);
          int pos=getDocumentPosition(e, textComponent);

          StringBuilder builder = new StringBuilder();
          if(pos!=-1)
          {
              builder.append("<html>");


              if(model!=null)
              {
                  getAllInspections(model,pos,builder);

                  for(RecognitionException exp : model.getErrorList())
                  {
                    // ANTLR counts charPositionInLine from 0, so adding 1 gives the 1-based column
                    // that resolveOffset expects.
                    int offset = resolveOffset(textComponent.getText(), exp.line, exp.charPositionInLine+1);

                    // An error spans its token's text length, or one character when no token text
                    // is known; with offset 10 and token "foo" it matches pos 10 to 12.
                    if(offset<=pos && offset+(exp.token!=null&&exp.token.getText()!=null?exp.token.getText().length():1)>pos)
                    {
                        builder.append(PalioRecognitionExceptionResolver.getExceptionMessage(exp).replaceAll("\n","<br/>")).append("<br/>");
                    }

                  }

              }
          }

          TokenInfo tokenHit=getTokenInfo(e, textComponent);
          if(tokenHit!=null)
          {
              String style = tokenHit.getTokenStyle();
              if (style.equals("PalioObjectCode"))
              {
                  // The first two characters of the token text are dropped before describing it,
                  // and the object-ID branch below drops the same two.
                  builder.append(describer.describe("object-code", tokenHit.getTokenText().substring(2)));
                  builder.append("</html>");
                  return builder.toString();
              }
              else if (style.equals("PalioObjectID"))
              {
                  try
                  {
                    // Text that does not parse as a long yields the "does not exist" message
                    // instead of a description.
                    builder.append(describer.describe("object", new Long(tokenHit.getTokenText().substring(2))));
                  }
                  catch(NumberFormatException ex)
                  {
                      builder.append(Language.getText("objects.does-not-exist"));
                  }

                  builder.append("</html>");
                  return builder.toString();
              }
              else if (style.equals("PalioMethod"))
              {
                  String functionName = tokenHit.getTokenText().replaceFirst("^[$.]", ""); // "$name", ".name"; SuperPalio's "name"
                  builder.append(describer.describe("function", functionName));
                  builder.append("</html>");
                  return builder.toString();
              }
          }

          // more than the bare "<html>" prefix
          if(builder.length()>6)
              return builder.toString();
          else
              return null;

        }

        /** Converts a 1-based line and column into an offset in text, or -1 if the line does not exist. */
        private int resolveOffset(String text, int line, int column)
        {
            int position = -1;
            int reducer = 0;

            while (line > 1)
            {
                int crlfPosition = text.indexOf("\r\n",position+1);
                // Takes a bare '\n' when it comes before the next "\r\n"; otherwise it lands on
                // the '\n' of the pair and counts one CRLF.
                if (crlfPosition ==-1 || text.indexOf('\n',position+1) < crlfPosition)
                {
                    position = text.indexOf('\n',position+1);
                }
                else
                {
                    position = crlfPosition + 1;
                    reducer++;
                }
                if (position == -1)
                    return -1;
                line--;

            }

            position = position + column - reducer;

            // Clamped so a column past the end yields text.length().
            return Math.min(position, text.length());
        }

       private void getAllInspections(PalioModelElement model, int pos, StringBuilder builder)
       {
           // Walks the whole tree below the root depth first; every element whose half-open range
           // [start, end) holds pos contributes, parent messages before those of nested children.
           for(PalioModelElement exp : model.getChildren())
           {
               if(exp.getElementStart()<=pos && exp.getElementEnd()>pos)
               {
                  for(InspectionResult insResult : exp.getInspectionResults())
                  {
                     builder.append(insResult.getMessage().replaceAll("\n","<br/>")).append("<br/>");
                  }
               }
               getAllInspections(exp, pos, builder);
           }
       }

       private int getDocumentPosition(MouseEvent e, JTextComponent textComponent)
       {
          // Returns -1 when the point maps to no model position.
          return textComponent.viewToModel(e.getPoint());
       }

       TokenInfo getTokenInfo(MouseEvent e, JTextComponent textComponent)
       {
            SyntaxDocument document = (SyntaxDocument) textComponent.getDocument();
            // Without a tokenizer there are no token styles to describe.
            if(document.getTokenizer()==null)
                return null;

            try
            {
                Point p = e.getPoint();
                int pos=textComponent.viewToModel(p);
                if(pos==-1)
                  return null;
                Rectangle rect=textComponent.modelToView(pos);
                // Rejects points above or below the line box at pos, so hovering under the last
                // line, which viewToModel still maps to a nearby offset, gives no token.
                if(p.y<rect.y || p.y>=rect.y+rect.height)
                  return null;

                return document.getTokenInfoForPosition(pos);
            }
            catch (BadLocationException ex)
            {
                return null;
            }
       }
      }

			 textComponent.putClientProperty("tool-tip-resolver", new DefaultResolver());
             // A non-null tool-tip text registers the component with Swing's ToolTipManager, so
             // tool tips are requested when the mouse hovers.
             textComponent.setToolTipText("");
  }
}
