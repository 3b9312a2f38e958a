package unnamed;

/** A screen's nudge as the withdraw screen reads it (Message 2806 "nudge"): a Nudge. */
public class NudgeResponse extends Nudge {
}
