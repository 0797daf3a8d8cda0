package net.solderel;

/**
 * Output parameters
 * The {@code OutputFormat} defines the output parameters which will be used by the web service.
 */
public final class OutputFormat {
    /**
     * The output type of the service.
     */
    public final String type;
    /**
     * An id of target language
     */
    public final String speech;
    /**
     * If set to true, the baseline video profile will be used.
     */
    public final Boolean baselineVideoProfile;
    /**
     * Whether a single actor is rendered with double width.
     */
    public final Boolean doubleWidthForSingleActor;
    /**
     * For single actor films, if true the character will be centered horizontally.
     */
    public final Boolean centerSingleActor;
    /**
     * Makes the web service simulate an error; not for real use.
     */
    public final Number simulateError;
    /**
     * The background image.
     */
    public final String backgroundImg;
    /**
     * Whether a watermark is put on the video.
     */
    public final Boolean watermark;

    /**
     * The {@code OutputFormat} defines the output parameters which will be used by the web service.
     * @param type video or audio
     * @param speech text to speech engine voice name
     * @param baselineVideoProfile If set to true, the baseline video profile will be used.
     * @param doubleWidthForSingleActor Whether a single actor is rendered with double width.
     * @param centerSingleActor For single actor films, if true the character will be centered horizontally.
     * @param simulateError Makes the web service simulate an error; not for real use.
     * @param backgroundImg The background image.
     * @param watermark Whether a watermark is put on the video.
     */
    public OutputFormat(String type,
                        String speech,
                        Boolean baselineVideoProfile,
                        Boolean doubleWidthForSingleActor,
                        Boolean centerSingleActor,
                        Number simulateError,
                        String backgroundImg,
                        Boolean watermark) {
        // Every option is a boxed type, so null can mean "not set" as distinct from false or zero.
        // Nothing here is validated or defaulted, and unboxing a null option throws
        // NullPointerException.
        this.type = type;
        this.speech = speech;
        this.baselineVideoProfile = baselineVideoProfile;
        // doubleWidthForSingleActor and centerSingleActor only concern films with a single actor.
        this.doubleWidthForSingleActor = doubleWidthForSingleActor;
        this.centerSingleActor = centerSingleActor;
        // Number accepts any numeric type, and the value is stored as given.
        this.simulateError = simulateError;
        this.backgroundImg = backgroundImg;
        this.watermark = watermark;
    }
}
