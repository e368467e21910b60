package solvitix.editor.block;

/**
 * A part of a line, text[blockStart, blockStart + blockLength), written in one language (its token type).
 */
public class LanguageBlock {
	private final int blockStart, blockLength;
	private int languageType;

	/**
	 * No checks here; BlockFinder.add creates only blocks of positive length.
	 */
	public LanguageBlock(int blockStart, int blockLength, int languageType) {
		this.blockStart = blockStart;
		this.blockLength = blockLength;
		this.languageType = languageType;
	}

	public int getBlockStart() {
		return blockStart;
	}

	public int getBlockLength() {
		return blockLength;
	}

	public int getLanguageType() {
		return languageType;
	}

	/**
	 * Set after finding, so comment blocks can be retyped before tokenizing.
	 */
	public void setLanguageType(int languageType) {
		this.languageType = languageType;
	}
}
