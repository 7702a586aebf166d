/**
 * Base thread that sits between an input and an output CircularBuffer for its owning StreamPlayer.
 * The player stops a worker by calling aborted, which only sets a flag, and then closeStreams.
 */
class  StreamWorker extends Thread {

    public CircularBuffer inputStream;
    public CircularBuffer outputStream;

    protected StreamPlayer owner;

    protected CodecConstants frameDecoder;

    protected byte [] buffer;

    /**
     * Volatile so that a write from the player's thread is seen by this worker thread.
     */
    protected volatile boolean abortRequested = false;

    public StreamWorker(String name, StreamPlayer owner, CircularBuffer inputStream,CircularBuffer outputStream){
        super(name);
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.owner = owner;
    }        

    public void aborted(){
        abortRequested = true;
    }

    private void closeQuietly(CircularBuffer stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception ignored) {
            // Best-effort shutdown during abort/cleanup
        }
    }

    /**
     * The fields are set to null after closing, so a second call closes nothing.
     */
    public void closeStreams(){
        closeQuietly(inputStream);
        inputStream = null;
        closeQuietly(outputStream);
        outputStream = null;
    }

}
