/*
 * Enumerates tutorial links; its single constant carries a URL string that is decoded once, when
 * the enum class is initialized.
 */
package unnamed;

public enum TutorialLink {
    HELP_PAGE(StringDecoder.decode(new byte[]{}, ""));

    public final String url;

    TutorialLink(String url) {
        this.url = url;
    }
}
