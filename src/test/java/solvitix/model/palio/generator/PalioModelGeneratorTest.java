/*
 * Builds a temporary Palio instance folder, opens one session on it and feeds Palio text to a
 * single shared generator. It then checks the element tree the generator builds, the syntax errors
 * it records and the messages of the elements' inspections. Each helper runs generate first and
 * reads the internal model afterwards, so a check on getInternalModel right after a helper call
 * sees that call's model.
 */
package solvitix.model.palio.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.RecognitionException;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.torn.jpalio.grammar.PalioRecognitionExceptionResolver;
import solvitix.model.InspectionResult;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.project.Session;

public class PalioModelGeneratorTest {
	/**
	 * A class rule keeps the folder for all tests, since the session opened once in openSession
	 * reads it.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	private static PalioModelGenerator generator;

	@BeforeClass
	public static void openSession() throws Exception {
		File instance = folder.getRoot();
		// Besides the admin role, the declared module functions are what module calls are checked
		// against: html.write is accepted in the tests, while the undeclared nomodule.x is
		// reported as unknown.
		Files.writeString(new File(instance, "instance.txt").toPath(), "role admin\n"
				+ "palio.setParam(String, Object): Object\npalio.setLocalParam(String, Object): Object\n"
				+ "palio.if(Boolean, Object): Object\nhtml.write(Object): Object\n");
		// An object file with id 12 and code home: the object that $*12 and $*home in the first
		// test name.
		Files.writeString(new File(instance, "12.home.palio").toPath(), "<p>home</p>");
		generator = new PalioModelGenerator(new Session(instance));
	}

	private static PalioInternalModel generate(String text) {
		generator.setModelContent(text);
		generator.generate();
		return generator.getInternalModel();
	}

	/** Each element as "toString: its text", indented by depth; checks the parents on the way. */
	private static void dump(PalioModelElement element, String text, String indent, StringBuilder out) {
		for (PalioModelElement child : element.getChildren()) {
			// Top-level elements must have a null parent, and deeper ones the element they are
			// listed under; the child's toString names it when this fails.
			assertSame(child.toString(), indent.isEmpty() ? null : element, child.getParent());
			out.append(indent).append(child).append(": ")
					.append(text, child.getElementStart(), child.getElementEnd()).append('\n');
			dump(child, text, indent + " ", out);
		}
	}

	private static String dump(String text) {
		StringBuilder out = new StringBuilder();
		dump(generate(text), text, "", out);
		return out.toString();
	}

	/** Each message of the elements' inspection results as "element text: message". */
	private static void messages(PalioModelElement element, String text, List<String> out) {
		for (PalioModelElement child : element.getChildren()) {
			for (InspectionResult result : child.getInspectionResults()) {
				out.add(text.substring(child.getElementStart(), child.getElementEnd()) + ": " + result.getMessage());
			}
			messages(child, text, out);
		}
	}

	private static List<String> messages(String text) {
		List<String> out = new ArrayList<>();
		messages(generate(text), text, out);
		return out;
	}

	@Test
	public void everyFormGivesItsElementsWithTheirBounds() {
		assertEquals(String.join("\n", "$html.write(): $html.write(\"a\")", " (): (\"a\")", "  \"\": \"a\"",
				"$=(): $=(@x, 1)", " (): (@x, 1)", "  @x: @x", "  1: 1",
				"$@=(): $@=(y, 'b')", " (): (y, 'b')", "  y: y", "  'b': 'b'",
				"@x: $@x", "$@y.length(): $@y.length()", " @y: $@y", " (): ()",
				"$*12: $*12", " (): $*12", "$*home: $*home(2)", " (): (2)", "  2: 2",
				"$#params(): $#params(String s, java.util.Date d)", " (): (String s, java.util.Date d)",
				"  class cast: String s", "   String: String", "   @s: s",
				"  class cast: java.util.Date d", "   java.util.Date: java.util.Date", "   @d: d",
				"$import(java.util.*): $import(java.util.*)",
				"$write(): $write({<b>{$@s}</b>}, true, -1.5, w)", " (): ({<b>{$@s}</b>}, true, -1.5, w)",
				"  {}: {<b>{$@s}</b>}", "   @s: $@s", "  true: true", "  -1.5: -1.5", "  w: w",
				"${}: ${ @z = !true || @s.isEmpty() && false ? 1 : 2; write(@z) }",
				" =: @z = !true || @s.isEmpty() && false ? 1 : 2", "  @z: @z",
				"  ?:: !true || @s.isEmpty() && false ? 1 : 2", "   ||: !true || @s.isEmpty() && false",
				"    !: !true", "     true: true", "    &&: @s.isEmpty() && false",
				"     $@s.isEmpty(): @s.isEmpty()", "      @s: @s", "      (): ()", "     false: false",
				"   1: 1", "   2: 2", " write(): write(@z)", "  (): (@z)", "   @z: @z", ""),
				dump("<p>$html.write(\"a\")$$ $// comment $x(\n$/* $y( */$=(@x, 1)$@=(y, 'b')$@x$@y.length()"
						+ "$*12$*home(2)\n$#params(String s, java.util.Date d)$import(java.util.*)$write({<b>{$@s}</b>}, "
						+ "true, -1.5, w)${ @z = !true || @s.isEmpty() && false ? 1 : 2; write(@z) }</p>"));
		// The error list belongs to the model the dump just generated, so the whole text parsed
		// without a syntax error.
		assertEquals(0, generator.getInternalModel().getErrorList().size());
	}

	/** A syntax error: its kind, line, column (ANTLR's, from 0) and message; parsing goes on after it. */
	@Test
	public void aSyntaxErrorIsFoundWhereItIs() {
		String text = "<p>\n  $html.write(\"a\" \"b\")$@x";
		RecognitionException e = generate(text).getErrorList().get(0);
		assertEquals("MismatchedTokenException 2:18 Expected ')' but found '\"'", e.getClass().getSimpleName() + " " + e.line + ":"
				+ e.charPositionInLine + " " + PalioRecognitionExceptionResolver.getExceptionMessage(e));
		// The broken html.write call gives no element, while the "$@x" after it still does.
		assertEquals("@x: $@x\n", dump(text));
	}

	@Test
	public void compilationAnalyzeReportsEachErrorAndAcceptsTheRightForms() {
		// Number literals are typed Long, so "$nosuch(1)" reports nosuch(Long). "$=(@x, 1)" makes
		// @x a Long, so the later string assignment fails, and "1 && true" reports only the 1.
		assertEquals(List.of("$nosuch(1): Unknown method: nosuch(Long)", "$@s.nosuch(): Unknown method: nosuch()",
				"$@nope: Unknown local variable(nope)", "Foo: Unknown class: Foo",
				"$=(@x, \"s\"): Cannot assign String to a variable of type Long",
				"1 ? 2 : 3: The condition must be of Boolean type(?:)", "1: All parameters must be of Boolean type(&&)",
				"String x: A local variable named x already exists", "$nomodule.x(1): Unknown method: nomodule.x(Long)",
				"$~(1): Unknown method: ~(Long)"),
				messages("$nosuch(1)$@=(s, \"t\")$@s.nosuch()$@nope$#params(Foo f)$=(@x, 1)$=(@x, \"s\")"
						+ "${ 1 ? 2 : 3; 1 && true }$#params(String x)$nomodule.x(1)$~(1)"));
		// The same kinds of forms, written correctly, give no message: the imports let #params
		// name UUID, LocalDate and Date, and "$=(@n, 2)" assigns a Long again.
		assertEquals(List.of(), messages("$import(java.util.*)$import(java.time.LocalDate)$#params(String s, UUID u, "
				+ "LocalDate l, Date d)$=(@n, 1)$=(@n, 2)$@=(t, \"a\")$html.write($@t)$html.write($@s.substring(1, 2))"
				+ "$?($@s.isEmpty(), {$@n})${ @b = !true || @s.isEmpty() && false; @b ? write(@n) : write(@u) }"));
		assertEquals(List.of(), generator.getInternalModel().getErrorList());
	}
}
