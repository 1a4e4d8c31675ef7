/*
 * Stage subtype adding nothing but its type; passes the filename up.
 */
package nl.galvotor.selfideoclip.driefm;

import nl.galvotor.selfideoclip.shared.data.Stage;

public class AskUrlCodeStage extends Stage {

    public AskUrlCodeStage(String videoFilename) {
        super(videoFilename);
    }

}
