/*
 * Declares an abstract command with two public byte lists and a password, and requires subclasses
 * to supply handle, which returns a ZVTObject, and shutdownZVT, which takes a Socket.
 */
package de.zallerio.zvt13.APDU;

import de.zallerio.zvt13.Exceptions.ZVTCommonException;
import de.zallerio.zvt13.Exceptions.ZVTException;
import de.zallerio.zvt13.Objects.ZVTObject;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public abstract class BaseCommand {

    public ArrayList<Byte> getTLVContainer;

    public ArrayList<Byte> getDataBlock;

    public String password;

    public abstract ZVTObject handle() throws IOException, ZVTException, ZVTCommonException;

    public abstract void shutdownZVT(Socket socket) throws ZVTCommonException;
}
