package dralaro;

/**
 * An HNS-T text read as a sign sequence.  The text is read in warning mode,
 * so each bad sign carries the message of its first error.
 */
public class HNSTAsSignSequence extends HNSInputAsSignSequence {

  public HNSTAsSignSequence(String hnsttext) {
    super(hnsttext);
  }

  @Override
  protected void doHNSInput(String hnstext) {
    // true selects warning mode, so bad signs still reach signsHandler along with their error.
    hnsInputter.inputHNSTFormatSigns(hnstext, true, signsHandler);
  }
}
