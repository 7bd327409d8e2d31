/*
 * Implements Channel over a USB serial device that has a control interface and a data interface.
 * If permission is already granted, open finds the device from the config and opens it. It then
 * claims interface 1, finds its bulk endpoints, sets the line to 19200 baud with 8 data bits, and
 * starts a reader thread. That thread copies incoming bulk transfers into a 4096-byte ring buffer
 * and advances writePos under bufferLock, while read and readFromBuffer consume from readPos.
 * Writes go straight to the OUT endpoint in chunks no larger than writeBuffer.
 */
package com.welvetix.zoopandroidsdk.channel;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.welvetix.zoopandroidsdk.ResultCodes;
import com.welvetix.zoopandroidsdk.commons.SdkUtils;
import com.welvetix.zoopandroidsdk.commons.ZoopLog;
import com.welvetix.zoopandroidsdk.terminal.DisplayListener;
import com.welvetix.zoopandroidsdk.terminal.ZoopTerminalException;

import java.io.IOException;

import org.json.JSONObject;

public class UsbConnection implements Channel {
    
    Context context = null;
    private UsbDeviceConnection connection = null;
    private UsbInterface controlInterface = null;
    private UsbDevice device = null;
    private UsbInterface dataInterface = null;
    private UsbEndpoint inEndpoint = null;
    private UsbEndpoint outEndpoint = null;
    private UsbManager usbManager = null;
    private boolean          reading = false;
    private int              writePos = 0;
    /**
     * -1 until the first data arrives; after that, the index of the next unread byte. readPos
     * equal to writePos counts as empty.
     */
    private int              readPos = -1;
    private Object           bufferLock = new Object();

    private Thread readThread = null;
    
    /**
     * Allocated with 4096 bytes in openDevice; writeChunked relies on it, so writes need an open
     * device.
     */
    protected byte[]          writeBuffer;
    protected final Object    writeLock = new Object();
    
    private int baudRate;
    private int dataBits;
    private int stopBits;
    private int parity;
    
    private byte[]         ringBuffer = new byte[4096];
    
    public UsbConnection(Context context) {
    	this.context = context;
    }

    /**
     * Sends bytes as bulk transfers on the OUT endpoint until all are accepted, then returns
     * bytes.length. The first chunk is taken straight from the caller's array, and later chunks
     * are copied into writeBuffer first. Example: 5000 bytes that the device takes in full go out
     * as 4096, then 904. A transfer result of 0 or less throws IOException.
     */
    private int writeChunked(byte[] bytes, int timeoutMillis) throws IOException {
        int offset = 0;
        while (offset < bytes.length) {
            int written;
            int writeMax;
            synchronized (writeLock) {
                writeMax = Math.min(bytes.length - offset, writeBuffer.length);
                byte[] writeBuffer;
                if (offset == 0) {
                    writeBuffer = bytes;
                } else {
                    System.arraycopy(bytes, offset, this.writeBuffer, 0, writeMax);
                    writeBuffer = this.writeBuffer;
                }
                written = connection.bulkTransfer(outEndpoint, writeBuffer, writeMax, timeoutMillis);
            }

            if (written <= 0)
                throw new IOException("Error writing " + writeMax
                        + " bytes at offset " + offset + " length=" + bytes.length);

            offset += written;
        }
        return offset;
    }
    
    /**
     * Order matters: the connection and writeBuffer must exist before claimDataInterface, which
     * configures the line and starts the reader.
     */
    private void openDevice(UsbDevice _device) throws IOException {
    	device = _device;
    	controlInterface = device.getInterface(0);
    	controlInterface.getEndpoint(0);
    	
        usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        
        connection = usbManager.openDevice(device);
        writeBuffer = new byte[4096];
        claimDataInterface();
    }
    
    /**
     * Sends a control request to interface 0 with a 5-second timeout. Returns the byte count, or a
     * negative value on failure.
     */
    private int controlWrite(int request, int value, byte[] data) {
        int length = data!=null ? data.length : 0;
        return connection.controlTransfer(0x22, request, value, 0, data, length, 5000);
    }
    
    /**
     * Only logs; the USB connection stays open until close().
     */
    @Override
    public void disconnect() {
    	ZoopLog.logDebugText("a");
    }
    
    @Override
    public int available() {
    	
    	// Example: readPos 4000 and writePos 100 give (100 - 4000 + 4096) % 4096 = 196 bytes after
    	// a wrap.
    	if (-1 == readPos) return 0;
    	else if (readPos == writePos) return 0;
    	else if( readPos < ringBuffer.length) {
    		return (writePos - readPos + ringBuffer.length) % ringBuffer.length;
    	}
    	
		return 0;
	}

    /**
     * Stop reading and close the connection
     */
    @Override
    public void close() {
    	stopReading();
    	if (null != connection) connection.close();
    }

    /**
     * Open usb connection
     * @param config JSON of usb config
     * @param _listener
     */
    @Override
    public void open(final JSONObject config, final DisplayListener _listener) {
        try {
        	// A device not attached, a missing permission or a failed open reaches the caller as a
        	// ZoopTerminalException, as the Bluetooth channel reports its failures.
        	UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
            UsbDevice device = SdkUtils.findUsbDevice(context,usbManager,config);
            if (null != device) {
            	try {
            		// Permission must already be granted; this method only checks it and does not
            		// request it.
            		if (true == usbManager.hasPermission(device)) {
            			openDevice(device);
            		} else {
            			throw new ZoopTerminalException(8781033, ResultCodes.statusError);
            		}
            		
            	} catch (final Exception e) {
            		ZoopLog.logThrowable(677593, e);
            		throw e instanceof ZoopTerminalException ? (ZoopTerminalException) e : new ZoopTerminalException(677593, ResultCodes.statusError);
            	}
            } else {
            	throw new ZoopTerminalException(677596, ResultCodes.statusError);
            }
            
        } catch (ZoopTerminalException e) {
        	throw e;
        } catch(final Exception e) {
        	// Other exceptions at this level are logged and not rethrown, so open returns
        	// normally.
        	ZoopLog.logThrowable(677596, e);
        }
    }


    /**
     * Write a single byte
     * @param data byte value
     * @throws IOException
     */
    @Override
    public void writeByte(int data) throws IOException {
        // Only the low 8 bits of data are sent, with a 400 ms timeout.
        byte[] single = new byte[1];
        single[0] = (byte)data;
        writeChunked(single, 400);
    }

    /**
     * Takes at most one byte from the ring without waiting, and returns the same codes as
     * readFromBuffer.
     */
    public int readInto(byte[] dest, int timeoutMillis) {
    	return readFromBuffer(dest, 1);
    }

    /**
     * Copies up to len bytes from the ring into dest, zeroing what it takes, and returns the
     * count. -1 means nothing has been received yet, and -2 means the ring is drained. The first
     * branch handles data lying in one run ahead of readPos; anything else, including data that
     * wraps past the end, goes to the second.
     */
    public int readFromBuffer(byte[] dest, int len) {
    	if (-1 == readPos) return -1;
    	else if (readPos == writePos) return -2;
    	else if( (readPos + len) < ringBuffer.length && writePos > readPos) {
    		synchronized(bufferLock) {
	    		if (writePos - readPos > len) {
	    			System.arraycopy(ringBuffer, readPos, dest, 0, len);
	    			for (int i = readPos; i < (readPos + len); i++)
	    				ringBuffer[i] = 0;
	    			readPos += len;
	    			return len;
	    		} else {
	    			System.arraycopy(ringBuffer, readPos, dest, 0, (writePos - readPos));
	    			for (int i = readPos; i < readPos + (writePos - readPos); i++)
	    				ringBuffer[i] = 0;
	    			int count = writePos - readPos;
	    			readPos += count;
	    			return count;
	    		}
    		}
    	}
    	// The wrap branch copies up to the end of the ring, then continues from its start.
    	synchronized(bufferLock) {
	    	// Example: readPos 4090, writePos 6, len 10 give 12 bytes buffered and count 10.
	    	// readLen is 6 from the tail and wrappedLen 4 from index 0, and readPos becomes 4.
	    	int count = Math.min(len, (writePos - readPos + ringBuffer.length) % ringBuffer.length);
	    	int readLen = Math.min(count, ringBuffer.length - readPos);
	    	int wrappedLen =  count -readLen;
	    	System.arraycopy(ringBuffer, readPos, dest, 0, readLen);
	    	for (int i = readPos; i < readPos + readLen; i++)
	    		ringBuffer[i] = 0;
	    	System.arraycopy(ringBuffer, 0, dest, readLen, wrappedLen);
	    	for (int i = 0; i < wrappedLen; i++)
	    		ringBuffer[i] = 0;
	    	readPos = (readPos + count) % ringBuffer.length;
	    	return count;
    	}
    }

    /**
     * Runs on the reader thread until reading is cleared or readThread is nulled. Each pass asks
     * for up to readBuffer.length >> 2 = 1024 bytes with a 200 ms timeout; a result of 0 or less
     * stores nothing.
     */
    public void readLoop() {
	    while (reading) {
	    	
	    	byte[] readBuffer = new byte[4096];
	        int readLen = connection.bulkTransfer(inEndpoint, readBuffer, readBuffer.length >> 2, 200);
	        if (readLen > 0) {	        	
	        	synchronized(bufferLock) {       		
		        	if (writePos + readLen < ringBuffer.length) {
		        		System.arraycopy(readBuffer, 0, ringBuffer, writePos, readLen);
		        		writePos += readLen;
		        	} else {
		        		// The wrap split fills to the end of the ring, then continues from its start.
		        		int buf1Len = ringBuffer.length - writePos;
		        		// Example: writePos 3500 and readLen 1000 put 596 bytes at the tail and
		        		// 404 at the start, and writePos becomes 404. An exact fit to the end
		        		// leaves writePos at 0.
		        		int buf2Len = readLen - buf1Len;
		        		System.arraycopy(readBuffer, 0, ringBuffer, writePos, buf1Len);
		        		System.arraycopy(readBuffer, buf1Len, ringBuffer, 0, buf2Len);
		        		writePos = buf2Len;
		        	}
	        	}
	        	
	        	if (-1 == readPos) readPos = 0;
	        	
	        	try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        }
	        
	        if (null == readThread) {
	        	break;
	        }
	    }
    }
    
    /**
     * Claims interface 1 with force, detaching any kernel driver, then takes its bulk endpoints.
     * IN becomes input and any other direction becomes output; if several match, the last one
     * wins.
     */
    public void claimDataInterface() throws IOException {
    	dataInterface = device.getInterface(1);
        if(!connection.claimInterface(dataInterface, true)) {
            throw new IOException("Could not claim data interface.");
        }
        
        for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
            if (dataInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (dataInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                	inEndpoint = dataInterface.getEndpoint(i);
                }
                else {
                	outEndpoint = dataInterface.getEndpoint(i);
                }
            }            
        }

        baudRate = 19200;
        dataBits = 8;
        parity = 0;
        stopBits = 1;

        setLineCoding(19200, 8, 1, 0);
        startReading();
    }
    
    /** writes serial port parameters to device */
    public void setLineCoding(int baudRate, int dataBits, int stopBits, int parity) {

        // stopBits 1, 2 and 3 become codes 1, 3 and 2, and parity 0 to 4 passes through. Any other
        // value throws IllegalArgumentException before anything is sent.
        switch (stopBits) {
            case 1: stopBits = 1; break;
            case 2: stopBits = 3; break;
            case 3: stopBits = 2; break;
            default: throw new IllegalArgumentException("Bad value for stopBits: " + stopBits);
        }
        switch (parity) {
            case 0: parity = 0; break;
            case 1: parity = 1; break;
            case 2: parity = 2; break;
            case 3: parity = 3; break;
            case 4: parity = 4; break;
            default: throw new IllegalArgumentException("Bad value for parity: " + parity);
        }

        // Seven bytes: the baud rate least significant byte first, then the stop-bits code, parity
        // and data bits. 19200 is 0x4B00, which gives 0x00, 0x4B, 0x00, 0x00.
        byte msg[] = {
            (byte)( baudRate & 0xff),
            (byte)((baudRate >> 8 ) & 0xff),
            (byte)((baudRate >> 16) & 0xff),
            (byte)((baudRate >> 24) & 0xff),
            (byte)stopBits,
            (byte)parity,
            (byte)dataBits
        };
        controlWrite(0x20/*SET_LINE_CODING*/, 0, msg);
    }
    
    
    /**
     * Returns 0 if a reader was running, -1 otherwise. The 15 ms pause gives the loop a chance to
     * see reading cleared before the interrupt.
     */
    public int stopReading() {
    	if (null != readThread) {
    		reading = false;
    		
    		try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    		
    		readThread.interrupt();
    		readThread = null;
    		return 0;
    	}
		return -1;
    	
    }
    
    /**
     * Starts a reader only when none exists and reading is false, returning 0; otherwise returns
     * -1. The flag is set inside the new thread, not here.
     */
    public int startReading() {
    	int status = -1;
    	
    	if (null == readThread && false == reading) {
	        readThread = new Thread() {
	            public void run() {
	                UsbConnection.this.reading = true;
	                UsbConnection.this.readLoop();
	            }
	        };
	        if (!readThread.isAlive()) 
	        	readThread.start();
	        
	        status = 0;
    	}
        return status;
    }

    @Override
    public int read() throws IOException {
        byte[] readBytes = new byte[1];
        // Fails with IOException when no byte is buffered, instead of waiting for one.
        if (readInto(readBytes, 400) != 1) {
            throw new IOException();
        }
        return readBytes[0];
    }

    @Override
    public void write(byte[] data) throws IOException {
        writeChunked(data, 400);
    }
}
