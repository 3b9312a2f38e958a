package unnamed;

/** The deposit screen's nudge: a Nudge. */
public class NudgeConfig extends Nudge {
}
