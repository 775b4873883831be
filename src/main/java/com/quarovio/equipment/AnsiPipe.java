/*
 * Pipe subtype whose constructor aims the inherited pipe reference at itself.
 */
package com.quarovio.equipment;

    public class AnsiPipe extends Pipe {
    
    public AnsiPipe() {
        super();
        pipe = this;
    }
    
}
