package rasp;

import java.nio.ByteBuffer;

import link.Link;

import logging.DataType;

import rasp.payloads.HostStatus;
import rasp.payloads.Log;
import rasp.payloads.LogCapabilities;
import rasp.payloads.Packet;

import util.BigEndian;
import util.Drudgery;
import util.DrudgeryException;

/**
 * This class represents the client side of RASP<br>
 * <br>
 * Methods with "Nirvana" appended to them use the Nirvana command IDs.
 * 
 * @see RaspTransport
 */

public class RASP_Client extends RaspTransport
{

    /** index for the attempts number approximation */
    public static final int STATS_ATTEMPTS  = 0;
    /** index for the successes number approximation */
    public static final int STATS_SUCCESSES = 1;

    public static final byte PRODUCT_ID_M_WIRED     = (byte) 0x2A;
    public static final byte PRODUCT_ID_Q_WIRED     = (byte) 0x3E;
    public static final byte PRODUCT_ID_Q_BROADBAND = (byte) 0x43;

    /**
     * Bits within the 4-byte broadband configuration that 0x5401 reads and 0x5400 writes: bit 0 is
     * Wi-Fi, bit 1 is SSL.
     */
    private static final byte BROADBAND_CFG_BIT_WIFI = 0x0001;
    private static final byte BROADBAND_CFG_BIT_SSL  = 0x0002;

    /** client certificate */
    public static final byte CLIENT_CERTIFICATE     = 0;
    /** server certificate */
    public static final byte SERVER_CERTIFICATE     = 1;

    /** Wi-Fi Region code for USA */
    public static final byte WIFI_REGION_USA        = 0;
    /** Wi-Fi Region code for Europe */
    public static final byte WIFI_REGION_EU         = 1;
    /** Wi-Fi Region code for Japan */
    public static final byte WIFI_REGION_JAPAN      = 2;

    /**
     * Used by sendRequest(RaspMessage). Only getDeviceType(long), reset and resetNV pass their own
     * timeout.
     */
    private long defaultTimeout;


    // *****************************************************************************
    //
    // PUBLIC METHODS/CONSTRUCTORS
    //
    // *****************************************************************************

    /**
     * Constructor taking a Link object as a parameter
     * 
     * @param link Link object
     */
    public RASP_Client(Link link)
    {
        // 2000 ms is the default for every request not given its own timeout.
        this(link, 2000L);
    }

    /**
     * Constructor taking a Link object and the timeout of the communication as
     * a parameter
     * 
     * @param link Link object
     * @param timeout default timeout for communication with the server in ms
     */
    public RASP_Client(Link link, long timeout)
    {
        super(link);

        defaultTimeout = timeout;
    }


    /**
     * Returns a list of client interfaces supported by the server
     * 
     * @return supported client interface IDs
     * @throws RASP_Exception
     */
    public synchronized short[] getInterfaces() throws RASP_Exception
    {
        Request request = new Request(0x0000); // Default timeout
        Response response = sendRequest(request);
        try
        {
            // Two bytes per interface ID. An odd trailing byte is ignored, so a 5-byte reply gives
            // 2 IDs, and an empty reply gives an empty array.
            short[] interfaces = new short[response.payload.length / 2];
            for (int i = 0; i < interfaces.length; i++)
            {
                interfaces[i] = BigEndian.toShort(response.payload, i << 1);
            }
            return interfaces;
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Returns the connected device type
     * 
     * @return device type
     * @throws RASP_Exception
     */
    public synchronized byte getDeviceType() throws RASP_Exception
    {
        Request request = new Request(0x0001);
        Response response = sendRequest(request);
        // no other checking needed since low level is ok and we don't have data to parse
        return response.payload[0];
    }

    /**
     * Returns the connected device type
     * 
     * @param timeout the maximum period of time to wait for a response
     * @return device type
     * @throws RASP_Exception
     */
    public synchronized byte getDeviceType(long timeout) throws RASP_Exception
    {
        Request request = new Request(0x0001);
        Response response = sendRequest(request, timeout);
        // no other checking needed since low level is ok and we don't have data to parse
        return response.payload[0];
    }

    /**
     * Controls the device's blower.
     * 
     * @param on desired state of the blower
     * @throws RASP_Exception
     */
    public synchronized void setBlower(boolean on) throws RASP_Exception
    {
        Request request = new Request(0x0100, on);
        sendRequest(request);
    }

    /**
     * Retrieves the state of {@link #setBlower(boolean)}.
     * 
     * @return true if the blower is supposed to be on
     * @throws RASP_Exception in case of framing issues
     * @see #setBlower(boolean)
     */
    public synchronized boolean isBlowerOn() throws RASP_Exception
    {
        Request request = new Request(0x0101);
        Response response = sendRequest(request);
        // Any nonzero byte means on.
        if (response.payload[0] != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the server hardware version string
     * 
     * @return server hardware version
     * @throws RASP_Exception
     */
    public synchronized String getHardwareVersion() throws RASP_Exception
    {
        Request request = new Request(0x0D02);
        Response response = sendRequest(request);
        try
        {
            return Drudgery.toString(response.payload, 0);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Returns the server software version string
     * 
     * @return server software version
     * @throws RASP_Exception
     */
    public synchronized String getSoftwareVersion() throws RASP_Exception
    {
        Request request = new Request(0x0D03);
        Response response = sendRequest(request);
        try
        {
            return Drudgery.toString(response.payload, 0);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Returns the CRC of the server flash
     * 
     * @return CRC of the flash
     * @throws RASP_Exception
     */
    public synchronized int getFlashCRC() throws RASP_Exception
    {
        Request request = new Request(0x0D04);
        Response response = sendRequest(request);
        try
        {
            return BigEndian.toInt(response.payload, 0);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Sets the server time
     * 
     * @param time the desired server time
     * @throws RASP_Exception
     */
    public synchronized void setTime(long time) throws RASP_Exception
    {
        try
        {
            // Only the low 32 bits of time are sent; 0x100000005L goes out as 00 00 00 05.
            Request request = new Request(0x2000, BigEndian.fromInt((int) time));
            sendRequest(request);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Returns the server time
     * 
     * @return server's time
     * @throws RASP_Exception
     */
    public synchronized long getTime() throws RASP_Exception
    {
        Request request = new Request(0x2001);
        Response response = sendRequest(request);
        try
        {
            // The 4 bytes are sign-extended into the long, so FF FF FF FF comes back as -1.
            return BigEndian.toInt(response.payload, 0);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Sets the server's serial number string
     * 
     * @param serialNumber server serial number
     * @throws RASP_Exception
     */
    public synchronized void setSerialNumber(String serialNumber) throws RASP_Exception
    {
        try
        {
            Request request = new Request(0x2B00, Drudgery.fromString(serialNumber, true));
            sendRequest(request);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Returns the server's serial number string
     * 
     * @return server's serial number
     * @throws RASP_Exception
     */
    public synchronized String getSerialNumber() throws RASP_Exception
    {
        Request request = new Request(0x2B01);
        Response response = sendRequest(request);
        try
        {
            return Drudgery.toString(response.payload, 0);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Sets the server's model number string
     * 
     * @param modelNumber server model number
     * @throws RASP_Exception
     */
    public synchronized void setModelNumber(String modelNumber) throws RASP_Exception
    {
        try
        {
            Request request = new Request(0x2C00, Drudgery.fromString(modelNumber, true));
            sendRequest(request);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Returns the server's model number string
     * 
     * @return server's model number
     * @throws RASP_Exception
     */
    public synchronized String getModelNumber() throws RASP_Exception
    {
        Request request = new Request(0x2C01);
        Response response = sendRequest(request);
        try
        {
            return Drudgery.toString(response.payload, 0);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Resets the server
     */
    public synchronized void reset()
    {
        Request request = new Request(0x2F00);
        try
        {
            // The timeout here is 0 rather than the default. Any RASP_Exception is swallowed, so
            // reset reports no failure of any kind.
            sendRequest(request, 0);
        }
        catch (RASP_Exception re)
        {
            // ignored, the server is resetting
        }
    }

    /**
     * Sets a new device type
     * 
     * @param deviceType new device type
     * @throws RASP_Exception
     */
    public synchronized void setDeviceType(byte deviceType) throws RASP_Exception
    {
        Request request = new Request(0x3200, deviceType);
        sendRequest(request);
    }

    /**
     * Sets the value of the WiFi bit in the broadband configuration.
     * 
     * @param enabled specifies whether the WiFi should be enabled
     * @throws RASP_Exception in case of framing issues
     * @see #setSSL_Enabled(boolean)
     */
    public synchronized void setWifiEnabled(boolean enabled) throws RASP_Exception
    {
        try
        {
            Request request = new Request(0x5401); // Default timeout is good
            Response response = sendRequest(request);

            // Read-modify-write of the whole 4-byte configuration. Only the Wi-Fi bit changes, and
            // every other bit is written back as read. Because the method is synchronized, other
            // calls on this object cannot run between the read and the write.
            int val = BigEndian.toInt(response.payload);
            // The byte mask is widened to int before ~, so ~1 is 0xFFFFFFFE and clears bit 0 only.
            // A value of 0x00000003 with enabled false becomes 0x00000002.
            val &= ~ BROADBAND_CFG_BIT_WIFI;
            
            if (enabled)
            {
                val |= BROADBAND_CFG_BIT_WIFI;
            }

            // send the updated configuration back
            request = new Request(0x5400, BigEndian.fromInt(val)); // Default timeout is good
            sendRequest(request);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Sets the value of the SSL bit in the broadband configuration.
     * 
     * @param enabled specifies whether SSL should be enabled
     * @throws RASP_Exception in case of framing issues
     * @see #setWifiEnabled(boolean)
     * @see #setSSL_EnabledNirvana(boolean)
     */
    public synchronized void setSSL_Enabled(boolean enabled) throws RASP_Exception
    {
        try
        {
            Request request = new Request(0x5401); // Default timeout is good
            Response response = sendRequest(request);

            int val = BigEndian.toInt(response.payload);
            // Same as setWifiEnabled, but for bit 1. A value of 0x00000003 with enabled false
            // becomes 0x00000001.
            val &= ~ BROADBAND_CFG_BIT_SSL;
            
            if (enabled)
            {
                val |= BROADBAND_CFG_BIT_SSL;
            }

            // send the updated configuration back
            request = new Request(0x5400, BigEndian.fromInt(val)); // Default timeout is good
            sendRequest(request);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }
    
    /**
     * Sets the Nirvana SSL flag.
     * 
     * @param enabled specifies whether SSL should be enabled
     * @throws RASP_Exception in case of framing issues
     * @see #setWifiEnabled(boolean)
     * @see #setSSL_Enabled(boolean)
     */
    public synchronized void setSSL_EnabledNirvana(boolean enabled) throws RASP_Exception
    {
        // Sent as a single byte, 1 or 0, matching what isSSL_EnabledNirvana tests for.
        Request request = new Request(0xDE10, enabled);
        sendRequest(request);
    }

    /**
     * Retrieves the WiFi flag
     * 
     * @return the state of the WiFi flag
     * @throws RASP_Exception in case of framing issues
     * @see #setWifiEnabled(boolean)
     */
    public synchronized boolean isWifiEnabled() throws RASP_Exception
    {
        Request request = new Request(0x5401); // Default timeout is good
        Response response = sendRequest(request);
        try
        {
            int val = BigEndian.toInt(response.payload);
            if ((val & BROADBAND_CFG_BIT_WIFI) != 0)
            {
                return true;
            }
            return false;
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Retrieves the SSL flag
     * 
     * @return the state of the SSL flag
     * @throws RASP_Exception in case of framing issues
     * @see #setSSL_Enabled(boolean)
     */
    public synchronized boolean isSSL_Enabled() throws RASP_Exception
    {
        Request request = new Request(0x5401);
        Response response = sendRequest(request);
        try
        {
            int val = BigEndian.toInt(response.payload);
            // Tests bit 1 of the same configuration word that isWifiEnabled reads.
            if ((val & BROADBAND_CFG_BIT_SSL) != 0)
            {
                return true;
            }
            return false;
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }
    
    /**
     * Retrieves the SSL_Nirvana flag
     * 
     * @return the state of the SSL_Nirvana flag
     * @throws RASP_Exception in case of framing issues
     * @see #setSSL_EnabledNirvana(boolean)
     */
    public synchronized boolean isSSL_EnabledNirvana() throws RASP_Exception
    {
        Request request = new Request(0xDE0F);
        Response response = sendRequest(request);
        
        // Only exactly 1 counts as enabled; any other byte reads as false. isBlowerOn and
        // isShowIcons, by contrast, accept any nonzero byte.
        if (response.payload[0] == 1)
        {
            return true;
        }
        return false;
    }

    /**
     * Retrieves the current logs
     * 
     * @return array of log IDs
     * @throws RASP_Exception
     */
    public synchronized byte[] getLogIDs0072() throws RASP_Exception
    {
        Request request = new Request(0x7200);
        Response response = sendRequest(request);
        return response.payload;
    }

    /**
     * Retrieves the specified log unless it is empty
     * 
     * @param logID id of the log to be retrieved
     * @return log requested or null if empty
     * @throws RASP_Exception
     */
    public synchronized Log getLog(byte logID) throws RASP_Exception
    {
        Request request = new Request(0x7202, logID);
        Response response = sendRequest(request);
        Log log = new Log(response.payload);

        // The first reply describes the log. When it reports 0 bytes the method returns null
        // without asking for blocks.
        if (log.getNumBytes() == 0)
        {
            return null;
        }

        // Log has some info in it so populate it block by block
        for (int i = 0; i < log.getNumBlocks(); i++)
        {
            // log id and block index bytes
            byte[] addBytes = new byte[5];
            addBytes[0] = logID;
            try
            {
                // Block request: the log ID, then the index in 4 big-endian bytes. Log 7, block 2
                // gives 07 00 00 00 02. The method is synchronized, so no other call on this
                // client can interleave its requests with these block fetches.
                BigEndian.fromInt(i, addBytes, 1);
            }
            catch (DrudgeryException e)
            {
                throw new RASP_Exception(e.getMessage());
            }
            Request logRequest = new Request(0x7203, addBytes);
            Response logResponse = sendRequest(logRequest);
            // Replies are added in index order 0..getNumBlocks()-1.
            log.add(logResponse.payload);
        }

        return log;
    }

    /**
     * Sends a request using 0x0072API to return a parameter value for a specified
     * Tag Value
     * 
     * @param request
     * @return the response data
     * @throws RASP_Exception
     */
    public synchronized byte[] getParameter0072(byte[] request) throws RASP_Exception
    {
        Request packet = new Request(0x7205, request);

        Response response = sendRequest(packet);
        return response.payload;
    }

    /**
     * Sends a request using 0x0072API to set a parameter value for a specified Tag
     * Value
     * 
     * @param request
     * @return the response data
     * @throws RASP_Exception
     */
    public synchronized byte[] setParameter0072(byte[] request) throws RASP_Exception
    {
        Request packet = new Request(0x7206, request);

        Response response = sendRequest(packet);
        return response.payload;
    }

    /**
     * Sends a request using 0x0072API to return the data type and extra information
     * 
     * @return a DataType object with all of the information
     * @throws RASP_Exception
     */
    public synchronized DataType getDataType0072() throws RASP_Exception
    {
        Request request = new Request(0x7207);
        Response response = sendRequest(request);
        try
        {
            // Byte 0 is the type, and the rest is copied as extra information. A 1-byte reply
            // gives an empty info array. An empty reply fails with NegativeArraySizeException, not
            // RASP_Exception.
            byte[] dataTypeInfo = new byte[response.payload.length - 1];
            Drudgery.copy(response.payload, 1, dataTypeInfo, 0, dataTypeInfo.length);
            return new DataType(response.payload[0], dataTypeInfo);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Returns the connection statistics
     * 
     * @return array holding the attempts and successes numbers
     * @throws RASP_Exception
     */
    public synchronized long[] getConnectionStats() throws RASP_Exception
    {
        Request request = new Request(0x7400);
        Response response = sendRequest(request);
        long statsArray[] = new long[2];
        try
        {
            // Each count is a signed 4-byte value, at offsets 0 and 4, sign-extended into the
            // long. The reply must hold at least 8 bytes.
            statsArray[STATS_ATTEMPTS] = BigEndian.toInt(response.payload, 0);
            statsArray[STATS_SUCCESSES] = BigEndian.toInt(response.payload, 4);
            return statsArray;
        }
        catch (DrudgeryException e)
        {
            throw new RASP_Exception(e.getMessage());
        }
    }

    /**
     * Determines if a log of the specified nodeID is available.
     * 
     * @param nodeID node ID of the log to verify
     * @return <code>true</code> if node is available; <code>false</code>
     *         otherwise
     * @throws RASP_Exception
     */
    public synchronized boolean isLogAvailable(byte nodeID) throws RASP_Exception
    {
        Request request = new Request(0x7401, nodeID);
        Response response = sendRequest(request);
        if (response.payload[0] != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Retrieves the specified log for the particular node
     * 
     * @param nodeID id of the node holding the log to be retrieved
     * @param logID id of the log to be retrieved
     * @return log requested or null if empty
     * @throws RASP_Exception
     */
    public synchronized Log getLog(byte nodeID, byte logID) throws RASP_Exception
    {
        byte[] bArray = new byte[2];
        // Both IDs travel in the single 2-byte opening request.
        bArray[0] = nodeID;
        bArray[1] = logID;
        Request request = new Request(0x7402, bArray);
        Response response = sendRequest(request);
        Log log = new Log(response.payload);

        if (log.getNumBytes() == 0)
        {
            return null;
        }

        // Log has some info in it so populate it block by block
        for (int i = 0; i < log.getNumBlocks(); i++)
        {
            // create log id and block index bytes
            bArray = new byte[6];

            bArray[0] = nodeID;
            bArray[1] = logID;
            try
            {
                // Same as getLog(byte) but with the node ID first: node, log, 4-byte index, 6
                // bytes in all.
                BigEndian.fromInt(i, bArray, 2);
            }
            catch (DrudgeryException de)
            {
                throw new RASP_Exception(de.getMessage());
            }

            Request logRequest = new Request(0x7403, bArray);
            Response logResponse = sendRequest(logRequest);
            log.add(logResponse.payload);
        }
        return log;
    }

    /**
     * Clears the logs for the particular node
     * 
     * @param nodeID id of the node holding the logs to be cleared
     * @throws RASP_Exception
     */
    public synchronized void clearLogs(byte nodeID) throws RASP_Exception
    {
        Request request = new Request(0x7404, nodeID);
        sendRequest(request);
    }

    /**
     * Sets the specified log for the particular node
     * 
     * @param nodeID id of the node holding the log to be set
     * @param logID id of the log to be set
     * @param data log data
     * @throws RASP_Exception
     */
    public synchronized void setLog(byte nodeID, byte logID, byte[] data) throws RASP_Exception
    {
        // size of the blocks the data is sent in
        short chunkSize = 200;

        // We need to chunk up the data
        int numBlocks = data.length / chunkSize;
        // Rounds up. 450 bytes give 450/200 = 2, plus 1 for the 50-byte remainder, so 3 blocks.
        // Empty data gives 0 blocks, and only the start request is sent.
        numBlocks += (data.length % chunkSize == 0) ? 0 : 1;
        byte[] bArray;
        try
        {
            // Start of the Set Sequence
            bArray = new byte[12];
            bArray[0] = nodeID;
            bArray[1] = logID;
            // Start frame, 12 bytes: node, log, chunk size in 2 bytes, block count in 4 bytes,
            // total length in 4 bytes, all big-endian.
            BigEndian.fromShort(chunkSize, bArray, 2);
            BigEndian.fromInt(numBlocks, bArray, 4);
            BigEndian.fromInt(data.length, bArray, 8);

            Request request = new Request(0x7405, bArray);
            // The start request must succeed before any block is sent. If it throws, no block goes
            // out.
            sendRequest(request);

            // Now all the Blocks
            for (int i = 0; i < numBlocks; i++)
            {
                int blockSize = chunkSize;
                if (i < numBlocks - 1)
                {
                    blockSize = chunkSize;
                }
                else
                {
                    // Only the last block is short. In the 450-byte case it is 450 - 2*200 = 50
                    // bytes.
                    blockSize = data.length - i * chunkSize;
                }

                // Block frame: node, log, 4-byte index, then up to 200 data bytes taken from
                // offset i*200.
                bArray = new byte[blockSize + 6];
                bArray[0] = nodeID;
                bArray[1] = logID;
                BigEndian.fromInt(i, bArray, 2);
                Drudgery.copy(data, i * chunkSize, bArray, 6, blockSize);

                Request blockRequest = new Request(0x7406, bArray);
                sendRequest(blockRequest);
            }
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Sets the next time for the device to contact the server
     * 
     * @param time the next time for the device to contact the server
     * @throws RASP_Exception
     */
    public synchronized void setNextConnectionTime(long time) throws RASP_Exception
    {
        try
        {
            // Here we pass in 4 bytes for the time.
            Request request = new Request(0x7407, BigEndian.fromInt((int) time));
            // As in setTime, the cast keeps only the low 32 bits of time.
            sendRequest(request);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Returns the next time for the device to contact the server
     * 
     * @return next time that the device will contact the server
     * @throws RASP_Exception
     */
    public synchronized long getNextConnectionTime() throws RASP_Exception
    {
        Request request = new Request(0x7408);
        Response response = sendRequest(request);
        try
        {
            // Read as unsigned: bytes FF FF FF FF give 4294967295, not -1.
            return BigEndian.toInt(response.payload, 0) & 0xFFFFFFFFL;
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Sets host's serial number string
     * 
     * @param serialNumber host's serial number
     * @throws RASP_Exception
     */
    public synchronized void setHostSerialNumber(String serialNumber) throws RASP_Exception
    {
        try
        {
            Request request = new Request(0x7409, Drudgery.fromString(serialNumber, true));
            sendRequest(request);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Returns the host's serial number
     * 
     * @return host's serial number
     * @throws RASP_Exception
     */
    public synchronized String getHostSerialNumber() throws RASP_Exception
    {
        Request request = new Request(0x740A);
        Response response = sendRequest(request);
        try
        {
            return Drudgery.toString(response.payload, 0);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Tells whether the host device sees the icons for the different modes of the
     * server.
     * 
     * @param show <code>true</code> to show the icons; <code>false</code> to hide
     *        the icons
     * @throws RASP_Exception
     */
    public synchronized void setShowIcons(boolean show) throws RASP_Exception
    {
        Request request = new Request(0x740B, show);
        sendRequest(request);
    }

    /**
     * Indicates whether the host device sees the icons for the different modes of
     * the server.
     * 
     * @return <code>true</code> if the host device sees the icons;
     *         <code>false</code> if the host does not see them
     * @throws RASP_Exception
     */
    public synchronized boolean isShowIcons() throws RASP_Exception
    {
        Request request = new Request(0x740C);
        Response response = sendRequest(request);
        if (response.payload[0] != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Erases NV Memory and resets to factory settings
     * 
     * @throws RASP_Exception
     */
    public synchronized void resetNV() throws RASP_Exception
    {
        Request request = new Request(0x740D);
        // Uses 20000 ms instead of the default, giving the NV erase more time to answer.
        sendRequest(request, 20000);
    }

    /**
     * Retrieves the retry period
     * 
     * @return retry period
     * @throws RASP_Exception
     * @see #setRetryPeriod(int)
     */
    public synchronized int getRetryPeriod() throws RASP_Exception
    {
        Request request = new Request(0x740E);
        Response response = sendRequest(request);
        try
        {
            // Masked to 0..65535, so 0xFFFF reads as 65535.
            return BigEndian.toShort(response.payload, 0) & 0xFFFF;
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Sets the retry period.
     * 
     * @param time new value of the retry period
     * @throws RASP_Exception
     * @see #getRetryPeriod()
     */
    public synchronized void setRetryPeriod(int time) throws RASP_Exception
    {
        try
        {
            // Here we pass in 2 bytes for the period.
            Request request = new Request(0x740F, BigEndian.fromShort((short) time));
            // The (short) cast above keeps the low 16 bits, so 70000 is sent as 4464.
            sendRequest(request);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Sets the country code.
     * 
     * @param countryCode new value for the country code
     * @throws RASP_Exception
     * @see #getCountryCode()
     */
    public synchronized void setCountryCode(byte countryCode) throws RASP_Exception
    {
        Request request = new Request(0x7500, countryCode);
        sendRequest(request);
    }

    /**
     * Retrieves the country code.
     * 
     * @return the current value of the country code
     * @throws RASP_Exception
     * @see #setCountryCode(byte)
     */
    public synchronized byte getCountryCode() throws RASP_Exception
    {
        Request request = new Request(0x7501);
        Response response = sendRequest(request);
        return response.payload[0];
    }

    /**
     * Gets the log capabilities given the requested block size and maximum number
     * of bytes that can be buffered
     * 
     * @param maxNumBufferedBytes maximum number of bytes to buffer
     * @param numBytesPerBlock number of bytes per block to attempt
     * @return the log capabilities reported by the server
     * @throws RASP_Exception
     */
    public synchronized LogCapabilities getLogCapabilities(int maxNumBufferedBytes, int numBytesPerBlock)
            throws RASP_Exception
    {
        byte[] bArray = new byte[8];
        try
        {
            // Request body: maxNumBufferedBytes, then numBytesPerBlock, 4 big-endian bytes each.
            // LogCapabilities parses the reply.
            BigEndian.fromInt(maxNumBufferedBytes, bArray, 0);
            BigEndian.fromInt(numBytesPerBlock, bArray, 4);
            Request logCapRequest = new Request(0x9800, bArray);
            Response response = sendRequest(logCapRequest);
            return new LogCapabilities(response.payload);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Return the data type and extra information
     * 
     * @return a DataType object with all of the information
     * @throws RASP_Exception
     */
    public synchronized DataType getDataType() throws RASP_Exception
    {
        Request request = new Request(0x9801);
        Response response = sendRequest(request);
        try
        {
            // Same layout as getDataType0072, fetched with 0x9801 instead of 0x7207.
            byte[] dataTypeInfo = new byte[response.payload.length - 1];
            Drudgery.copy(response.payload, 1, dataTypeInfo, 0, dataTypeInfo.length);
            return new DataType(response.payload[0], dataTypeInfo);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Return a parameter value for a specified Tag Value
     * 
     * @param tagValue
     * @return a byte array with the parameter value
     * @throws RASP_Exception
     */
    public synchronized byte[] getParameter(byte[] tagValue) throws RASP_Exception
    {
        Request request = new Request(0x9900, tagValue);
        Response response = sendRequest(request);
        return response.payload;
    }

    /**
     * Set a parameter value for a specified Tag Value
     * 
     * @param tagValue
     * @return the response data
     * @throws RASP_Exception
     */
    public synchronized byte[] setParameter(byte[] tagValue) throws RASP_Exception
    {
        Request request = new Request(0x9901, tagValue);
        Response response = sendRequest(request);
        return response.payload;
    }

    /**
     * Get the Current Key for a specific client interface
     * 
     * @param clientID ID of the client interface requested for its key
     * @return key of the client interface
     * @throws RASP_Exception
     */
    public synchronized byte[] getCurrentKey(byte clientID) throws RASP_Exception
    {
        Request request = new Request(0x9A00, clientID);
        Response response = sendRequest(request);
        return response.payload;
    }

    /**
     * Pulls a packet for the specified client interface.
     * 
     * @param clientID of the client interface requested
     * @param encryptionKey key sent along with the request, may be null
     * @return the Packet or null if one is not available
     * @throws RASP_Exception
     */
    public synchronized Packet pullPacket(byte clientID, byte[] encryptionKey) throws RASP_Exception
    {
        Response response;
        byte[] bArray;
        // Without a key the request is just the client ID byte. With a key it is the ID followed
        // by the key bytes.
        if (encryptionKey == null)
        {
            // no encryption key, simply send the client interface
            bArray = new byte[1];
            bArray[0] = clientID;
        }
        else
        {
            // there is an encryption key
            bArray = new byte[1 + encryptionKey.length];
            bArray[0] = clientID;
            try
            {
                // The key bytes go right after the ID byte, at offset 1.
                Drudgery.copy(encryptionKey, bArray, 1);
            }
            catch (DrudgeryException de)
            {
                throw new RASP_Exception(de.getMessage());
            }
        }

        Request request = new Request(0x9A01, bArray);
        response = sendRequest(request);

        Packet packet = new Packet(response.payload);

        // An empty packet returns null, and no block requests follow.
        if (packet.getNumBytes() == 0)
        {
            return null;
        }

        // Packet has some info in it so populate it block by block
        for (int i = 0; i < packet.getNumBlocks(); i++)
        {
            // Create block Index bytes
            bArray = new byte[4];
            try
            {
                // Block requests carry only the 4-byte index, e.g. 00 00 00 02 for block 2. The
                // client ID is not repeated.
                BigEndian.fromInt(i, bArray);
            }
            catch (DrudgeryException de)
            {
                throw new RASP_Exception(de.getMessage());
            }

            Request packetRequest = new Request(0x9A02, bArray);
            Response packetResponse = sendRequest(packetRequest);

            packet.add(packetResponse.payload);
        }
        return packet;
    }

    /**
     * Acknowledges the packet previously requested through pullPacket()
     * 
     * @return the response data
     * @throws RASP_Exception
     */
    public synchronized byte[] acknowledgePacket() throws RASP_Exception
    {
        Request request = new Request(0x9A03);
        Response response = sendRequest(request);
        return response.payload;
    }

    /**
     * Acknowledges the packets of the specified client
     * 
     * @param clientID Client ID of the packets to be acknowledged
     * @return the response data
     * @throws RASP_Exception
     */
    public synchronized byte[] acknowledgePackets(byte clientID) throws RASP_Exception
    {
        Request request = new Request(0x9A04, clientID);
        Response response = sendRequest(request);
        return response.payload;
    }

    /**
     * Erase the acknowledged packets of the specified client
     * 
     * @param clientID Client ID of the packets to be erased
     * @return the response data
     * @throws RASP_Exception
     */
    public synchronized byte[] erasePackets(byte clientID) throws RASP_Exception
    {
        Request request = new Request(0x9A05, clientID);
        Response response = sendRequest(request);
        return response.payload;
    }

    /**
     * Pushes a packet to the connected host, first the start request and then
     * the packet in blocks
     * 
     * @param clientID Client ID of the packet
     * @param packetBytes Encapsulated Full Packet
     * @throws RASP_Exception
     */
    public synchronized void pushPacket(byte clientID, byte[] packetBytes) throws RASP_Exception
    {
        try
        {
            byte[] bArray = new byte[5];
            bArray[0] = clientID;
            // Start frame: the client ID, then the total packet length in 4 big-endian bytes.
            BigEndian.fromInt(packetBytes.length, bArray, 1);
            Request firstPacketRequest = new Request(0x9A06, bArray);

            // [0]: block size, [1]: number of blocks
            int blockLayout[];
            Response firstPacketResponse = sendRequest(firstPacketRequest);
            blockLayout = new int[2];
            // Masked so that a block size byte of 0xC8 reads as 200, not -56.
            blockLayout[0] = firstPacketResponse.payload[0] & 0xFF;
            // The start reply sets the shape of the transfer. Byte 0 is the block size, read
            // unsigned (0..255), and bytes 1..4 are the block count. Here the server picks both
            // values, whereas setLog and setCertificateBase choose their own chunk size.
            blockLayout[1] = BigEndian.toInt(firstPacketResponse.payload, 1);

            // Now send the blocks
            for (int i = 0; i < blockLayout[1]; i++)
            {
                int blockSize = blockLayout[0];
                if (i < blockLayout[1] - 1)
                {
                    blockSize = blockLayout[0];
                }
                else
                {
                    // The last block carries whatever remains. For 1000 bytes with block size 200
                    // and 5 blocks, blocks 0..3 carry 200 bytes each and block 4 carries 1000 -
                    // 4*200 = 200.
                    blockSize = packetBytes.length - i * blockLayout[0];
                }

                // Block frame: the 4-byte big-endian index, then the data. The client ID is sent
                // only in the start request.
                bArray = new byte[blockSize + 4];
                BigEndian.fromInt(i, bArray);
                Drudgery.copy(packetBytes, i * blockLayout[0], bArray, 4, blockSize);

                Request nextPacketRequest = new Request(0x9A07, bArray);
                sendRequest(nextPacketRequest);
            }
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Sets the sessionID
     * 
     * @param sessionID Unique session ID created at the beginning of the
     *        connection
     * @throws RASP_Exception
     */
    public synchronized void setSessionID(long sessionID) throws RASP_Exception
    {
        try
        {
            // Only the low 32 bits of sessionID are sent. getSessionID returns them sign-extended.
            Request request = new Request(0x9A08, BigEndian.fromInt((int) sessionID));
            sendRequest(request);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Retrieves the current value of the sessionID
     * 
     * @return current value of the sessionID
     * @throws RASP_Exception
     */
    public synchronized long getSessionID() throws RASP_Exception
    {
        Request request = new Request(0x9A09);
        Response response = sendRequest(request);
        try
        {
            // Sign-extended like getTime, so values from 0x80000000 upward come back negative.
            return BigEndian.toInt(response.payload, 0);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * exchanges status with the accessory
     * 
     * @param eventType first byte of the request
     * @param showIcons flag to show the icon on the host device
     * @param callAck <code>true</code> if the calling protocol must be acked;
     *        <code>false</code> otherwise
     * @param eraseAcked <code>true</code> if the acked packets must be erased;
     *        <code>false</code> otherwise
     * @param connectable <code>true</code> if the host is connectable;
     *        <code>false</code> otherwise
     * @return HostStatus object
     * @throws RASP_Exception
     */
    public synchronized HostStatus exchangeAccessoryStatus(byte eventType, boolean showIcons, boolean callAck,
            boolean eraseAcked, boolean connectable) throws RASP_Exception
    {
        // building the parameter
        Request request;
        byte[] bArray = new byte[5];
        bArray[0] = eventType;
        // Flag word: callAck adds 1, showIcons 2, connectable 4, eraseAcked 8. With all four set
        // it is 15, sent as 00 00 00 0F after the event type byte.
        int additionalInfo = 0;
        if (callAck)
        {
            additionalInfo += 1;
        }
        if (showIcons)
        {
            additionalInfo += 2;
        }
        if (connectable)
        {
            additionalInfo += 4;
        }
        if (eraseAcked)
        {
            additionalInfo += 8;
        }

        try
        {
            BigEndian.fromInt(additionalInfo, bArray, 1);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
        request = new Request(0x9C00, bArray);
        Response response = sendRequest(request);
        return new HostStatus(response.payload);
    }

    /**
     * Sets host icon request
     * 
     * @param iconData iconData, a default is sent if null
     * @throws RASP_Exception
     */
    public synchronized void setIcon(byte iconData[]) throws RASP_Exception
    {
        // null is replaced by the three bytes 01 01 00. A caller's array is sent exactly as given.
        if (iconData==null)
        {
            // default icon data
            iconData = new byte[3];
            iconData[0] = 0x01;
            iconData[1] = 0x01;
            iconData[2] = 0x00;
        }
        Request request = new Request(0x9C01, iconData);
        sendRequest(request);
    }

    /**
     * Retrieves the server's URL
     * 
     * @return server's URL
     * @throws RASP_Exception
     */
    public synchronized String getServerURL() throws RASP_Exception
    {
        Request request = new Request(0xA600);
        Response response = sendRequest(request);
        try
        {
            return Drudgery.toString(response.payload, 0);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Retrieves the server's URL
     * 
     * @return server's URL
     * @throws RASP_Exception
     */
    public synchronized String getServerURLNirvana() throws RASP_Exception
    {
        Request request = new Request(0xDE01);
        Response response = sendRequest(request);
        try
        {
            return Drudgery.toString(response.payload, 0);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Sets the server's URL
     * 
     * @param serverURL server's URL
     * @throws RASP_Exception
     */
    public synchronized void setServerURL(String serverURL) throws RASP_Exception
    {
        try
        {
            Request request = new Request(0xA601, Drudgery.fromString(serverURL, true));
            sendRequest(request);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Sets the server's URL
     * 
     * @param serverURL server's URL
     * @throws RASP_Exception
     */
    public synchronized void setServerURLNirvana(String serverURL) throws RASP_Exception
    {
        try
        {
            Request request = new Request(0xDE02, Drudgery.fromString(serverURL, true));
            sendRequest(request);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Returns the specified certificate
     * 
     * @param certificateID certificate ID
     * @param baseCommand base command ID
     * @param commandOffset offset added to the base command ID; the block
     *                      requests use the following command ID
     * @return the specified certificate or null if empty
     * @throws RASP_Exception
     */

    public synchronized byte[] getCertificateBase(byte certificateID, int baseCommand, int commandOffset)
            throws RASP_Exception
    {
        // The first reply gives the size. getCertificate asks with 0xA602 and fetches blocks with
        // 0xA603; getCertificateNirvana uses 0xDE03 and 0xDE04.
        Request request = new Request(baseCommand + commandOffset, certificateID);
        Response response = sendRequest(request);
        Log log = new Log(response.payload);

        // An empty certificate returns null without any block request.
        if (log.getNumBytes() == 0)
        {
            return null;
        }

        // Certificate has some info in it so populate it block by block
        for (int i = 0; i < log.getNumBlocks(); i++)
        {
            // Certificate ID and Block Index bytes
            byte[] certRequestBytes = new byte[5];
            certRequestBytes[0] = certificateID;

            try
            {
                BigEndian.fromInt(i, certRequestBytes, 1);
            }
            catch (DrudgeryException de)
            {
                throw new RASP_Exception(de.getMessage());
            }

            // Block request: certificate ID, then the 4-byte big-endian index, e.g. 01 00 00 00 03
            // for block 3 of certificate 1.
            Request certRequest = new Request(baseCommand + commandOffset + 1, certRequestBytes);
            Response certResponse = sendRequest(certRequest);
            log.add(certResponse.payload);
        }

        // Unlike getLog, this returns the assembled bytes rather than the Log.
        return log.getBytes();
    }

    /**
     * Returns the specified certificate
     * 
     * @param certificateID certificate ID
     * 
     * @return the specified certificate
     * @throws RASP_Exception
     */
    public synchronized byte[] getCertificate(byte certificateID) throws RASP_Exception
    {
        return getCertificateBase(certificateID, 0xA600, 2);
    }

    /**
     * Returns the specified certificate
     * 
     * @param certificateID certificate ID
     * 
     * @return the specified certificate
     * @throws RASP_Exception
     */
    public synchronized byte[] getCertificateNirvana(byte certificateID) throws RASP_Exception
    {
        return getCertificateBase(certificateID, 0xDE00, 3);
    }

    /**
     * Sets the specified certificate
     * 
     * @param certificateID certificate ID
     * @param certificate certificate to set
     * @param baseCommand base command ID
     * @param commandOffset offset added to the base command ID; the block
     *                      requests use the following command ID
     * @throws RASP_Exception
     */
    public synchronized void setCertificateBase(byte certificateID, byte[] certificate, int baseCommand,
            int commandOffset) throws RASP_Exception
    {
        // size of the blocks the certificate is sent in
        short chunkSize = 200;

        // We need to chunk up the certificate
        int numBlocks = certificate.length / chunkSize;
        // Same rounding as setLog. A 201-byte certificate gives 2 blocks, and the second holds 1
        // byte.
        numBlocks += (certificate.length % chunkSize == 0) ? 0 : 1;
        try
        {
            // Start of the Set Sequence
            byte[] bArray = new byte[11];
            bArray[0] = certificateID;
            // Start frame, 11 bytes: certificate ID, chunk size (2 bytes), block count (4 bytes),
            // total length (4 bytes).
            BigEndian.fromShort(chunkSize, bArray, 1);
            BigEndian.fromInt(numBlocks, bArray, 3);
            BigEndian.fromInt(certificate.length, bArray, 7);

            // The start request uses baseCommand + commandOffset, and each block uses
            // the ID after it. That is 0xA604 then 0xA605 for setCertificate, and 0xDE05 then
            // 0xDE06 for setCertificateNirvana.
            Request request = new Request(baseCommand + commandOffset, bArray);
            sendRequest(request);

            // Now all the Blocks
            for (int i = 0; i < numBlocks; i++)
            {
                int blockSize = chunkSize;
                if (i < numBlocks - 1)
                {
                    blockSize = chunkSize;
                }
                else
                {
                    blockSize = certificate.length - i * chunkSize;
                }

                // Block frame: certificate ID, 4-byte index, then the data.
                bArray = new byte[blockSize + 5];
                bArray[0] = certificateID;
                BigEndian.fromInt(i, bArray, 1);
                Drudgery.copy(certificate, i * chunkSize, bArray, 5, blockSize);

                Request blockRequest = new Request(baseCommand + commandOffset + 1, bArray);
                sendRequest(blockRequest);
            }
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Sets the specified certificate
     * 
     * @param certificateID certificate ID
     * @param certificate certificate to set
     * @throws RASP_Exception
     */
    public synchronized void setCertificate(byte certificateID, byte[] certificate) throws RASP_Exception
    {
        setCertificateBase(certificateID, certificate, 0xA600, 4);
    }

    /**
     * Sets the specified certificate
     * 
     * @param certificateID certificate ID
     * @param certificate certificate to set
     * @throws RASP_Exception
     */
    public synchronized void setCertificateNirvana(byte certificateID, byte[] certificate) throws RASP_Exception
    {
        setCertificateBase(certificateID, certificate, 0xDE00, 5);
    }

    /**
     * Sets the WiFi parameters, SSID and Passphrase
     * 
     * @param ssid SSID
     * @param passphrase Passphrase
     * @throws RASP_Exception
     */

    public synchronized void setWifiParams(String ssid, String passphrase) throws RASP_Exception
    {
        String strings[] = new String[2];
        strings[0] = ssid;
        strings[1] = passphrase;

        // Sized as the two strings' char counts plus one byte per string. A null ssid or
        // passphrase throws NullPointerException here, before anything is sent.
        byte[] credentials = new byte[ssid.length() + passphrase.length() + 2];
        try
        {
            // copy both strings into the target array
            Drudgery.fromStrings(strings, credentials, 0, true);

            // sending the wifi credentials
            Request ssidRequest = new Request(0xA606, credentials);
            sendRequest(ssidRequest);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }

        // retrying as long as the wifi interface reports a bad time
        boolean done = false;
        // Only the activation request is retried; the credentials above are sent once. The loop
        // repeats every second for as long as the exception reports isThisABadTime, with no retry
        // limit. An interrupt during the sleep ends the loop with an exception and leaves the
        // thread's interrupt flag set. Any other failure is rethrown with its message.
        while (!done)
        {
            try
            {
                // tell the server to use the new values
                Request request = new Request(0xA607);
                sendRequest(request);
                done = true;
            }
            catch (RASP_Exception re)
            {
                if (re.isThisABadTime())
                {
                    // if it is a bad time -> wait and try again
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException ie)
                    {
                        Thread.currentThread().interrupt();
                        throw new RASP_Exception("interrupted");
                    }
                }
                else
                {
                    throw new RASP_Exception(re.getMessage());
                }
            }
        }
    }

    /**
     * Gets the Wi-Fi parameters, SSID and Passphrase
     * 
     * @return String array containing [0]:SSID, [1]:Passphrase
     * @throws RASP_Exception
     */
    public synchronized String[] getWifiParams() throws RASP_Exception
    {
        Request wifiRequest = new Request(0xA608);
        Response wifiResponse = sendRequest(wifiRequest);

        try
        {
            String response[] = Drudgery.toStrings(wifiResponse.payload, 0);
            // The reply must hold exactly two strings, SSID first; any other count fails.
            if (response.length != 2)
            {
                throw new RASP_Exception("Not enough strings 0x00A608 response!");
            }
            return response;
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Returns the Wi-Fi region
     * 
     * @return Wi-Fi region
     * @throws RASP_Exception
     */
    public synchronized byte getWifiRegion() throws RASP_Exception
    {
        Request wifiRequest = new Request(0xA609);
        Response wifiResponse = sendRequest(wifiRequest);
        return wifiResponse.payload[0];
    }

    /**
     * Sets the Wi-Fi region
     * 
     * @param region region to set
     * @throws RASP_Exception
     */
    public synchronized void setWifiRegion(byte region) throws RASP_Exception
    {
        Request regionRequest = new Request(0xA60A, region);
        sendRequest(regionRequest);
    }

    /**
     * Retrieves iChip MAC address
     * 
     * @return iChip MAC address
     * @throws RASP_Exception
     */
    public synchronized String getIChipMAC_Address() throws RASP_Exception
    {
        Request request = new Request(0xA60B);
        Response response = sendRequest(request);
        try
        {
            return Drudgery.toString(response.payload, 0);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Sets the iChip MAC address
     * 
     * @param macAddress MAC address
     * @throws RASP_Exception
     */
    public synchronized void setIChipMAC_Address(String macAddress) throws RASP_Exception
    {
        try
        {
            Request request = new Request(0xA60C, Drudgery.fromString(macAddress, true));
            sendRequest(request);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * Retrieves iChip firmware version
     * 
     * @return iChip firmware version
     * @throws RASP_Exception
     */
    public synchronized String getIChipFirmwareVersion() throws RASP_Exception
    {
        Request request = new Request(0xA60D);
        Response response = sendRequest(request);
        try
        {
            return Drudgery.toString(response.payload, 0);
        }
        catch (DrudgeryException de)
        {
            throw new RASP_Exception(de.getMessage());
        }
    }

    /**
     * TunnelSend
     * 
     * @param dataToSend data to send through the tunnel
     * @param socketNumber socket number of the tunnel
     * @return boolean result of the operation
     * @throws RASP_Exception
     */
    public synchronized boolean TunnelSend(byte[] dataToSend, int socketNumber) throws RASP_Exception
    {
        boolean retVal = false;

        // socket number, data length, data
        byte[] bArray = new byte[1 + 1 + dataToSend.length];
        final ByteBuffer buffer = ByteBuffer.wrap(bArray);
        // The socket number and the data length each keep only their low 8 bits, so the length
        // byte matches the data only for 0..255 bytes; (byte) 300 writes 44. The data itself is
        // appended in full.
        buffer.put((byte) socketNumber);
        buffer.put((byte) dataToSend.length);
        buffer.put(dataToSend);

        Request request = new Request(0xC702, bArray);
        Response response = sendRequest(request);

        if (response.getReplyCode() == 0)
        {
            retVal = true;
        }

        return retVal;
    }

    /**
     * TunnelReceive
     * 
     * @param socketNumber use the socket number set in TunnelSend
     * @return byte[] received data
     * @throws RASP_Exception
     */
    public synchronized byte[] TunnelReceive(int socketNumber) throws RASP_Exception
    {
        // Sent as the low 8 bits of socketNumber, the same as in TunnelSend.
        Request request = new Request(0xC703, (byte) socketNumber);
        Response response = sendRequest(request);
        return response.payload;
    }

    /**
     * TunnelSelect
     * 
     * @return byte[] response data
     * @throws RASP_Exception
     */
    public synchronized byte[] TunnelSelect() throws RASP_Exception
    {
        Request request = new Request(0xC704);
        Response response = sendRequest(request);
        return response.payload;
    }

    // *****************************************************************************
    //
    // INTERNAL METHODS
    //
    // *****************************************************************************

    /**
     * Sends the request object to the server and returns the response
     * 
     * @param request packet to be sent
     * @return response packet
     * @throws RASP_Exception
     */
    private Response sendRequest(RaspMessage request) throws RASP_Exception
    {
        // Falls back to the timeout set by the constructor.
        return sendRequest(request, defaultTimeout);
    }

    /**
     * Every request goes through here: send, wait up to timeout for one reply, then fail if the
     * reply's id differs from the request's id, and fail again if getReplyCode() is nonzero.
     * Callers therefore only ever see replies whose code is 0, and their parsing relies on that.
     */
    private Response sendRequest(RaspMessage request, long timeout) throws RASP_Exception
    {
        super.send(request);
        Response response = new Response();
        receive(response, timeout);
        // A reply to a different request is not skipped or waited past; the call fails at once.
        if (response.id != request.id)
        {
            throw new RASP_Exception("Response's ID("+response.id+") doesn't match Request's ID("+request.id+")!");
        }

        if (response.getReplyCode() != 0)
        {
            // error message from the response plus the command ID, with nothing between them. For
            // a request whose id is 0x7205 the ID part reads "command: 0x007205". The reply code is
            // carried in the exception as well.
            String errString = response.getReplyName() + "command: 0x00" + Integer.toHexString(request.getId());
            throw new RASP_Exception(errString, response.getReplyCode());
        }
        return response;
    }
}
