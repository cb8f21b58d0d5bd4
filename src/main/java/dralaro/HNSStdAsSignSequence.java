package dralaro;

/**
 * A standard HNS text (one sign a line, manual symbols as octets) read as a
 * sign sequence.
 */
public class HNSStdAsSignSequence extends HNSInputAsSignSequence {

  public HNSStdAsSignSequence(String hnstext) {
    super(hnstext);
  }

  @Override
  protected void doHNSInput(String hnstext) {
    // Each sign read is handed to signsHandler in turn.
    hnsInputter.inputStandardHNSFormatSigns(hnstext, -1, signsHandler);
  }
}
