package unnamed;

/** The walkthrough pages of the onboarding config and the texts of its buttons. */
public class Walkthrough {
    public WalkthroughScreen[] screens;
    public String finishBtnText;
    public String nextBtnText;
}
