package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Loads the bundled resources and keeps the records, record n in the store "rec" + n.
//
public final class ImageLoader
{
	// Record of the membership check: whether it was granted, then the date of the last grant
	private final static int authRecord = 1;

	public static DataInputStream openResource(String name) throws IOException
	{
		InputStream in = ImageLoader.class.getResourceAsStream("/" + name);
		if (in == null)
			throw new IOException("No resource " + name);
		return new DataInputStream(in);
	}

	public static byte[] readResource(String name) throws IOException
	{
		DataInputStream in = openResource(name);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int len; (len = in.read(buffer)) > 0; )
				out.write(buffer, 0, len);
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	public static Image loadImage(String name) throws IOException
	{
		return Image.createImage("/" + name + ".png");
	}

	// Sounds name0.mid, name1.mid and on, as many as there are
	public static Settings[] loadMidis(String name, LoadingScreen loader)
	{
		Vector sounds = new Vector();
		try
		{
			while (true)
			{
				sounds.addElement(new Settings(readResource(name + sounds.size() + ".mid")));
				if (loader != null)
					loader.update();
			}
		}
		catch (IOException e) {}
		Settings[] result = new Settings[sounds.size()];
		sounds.copyInto(result);
		return result;
	}

	// One text per line of the UTF-8 resource name.txt
	public static String[] loadStrings(String name, LoadingScreen loader) throws IOException
	{
		String[] strings = GameBase.split(new String(readResource(name + ".txt"), "UTF-8"), '\n');
		if (loader != null)
			loader.update();
		return strings;
	}

	public static DataInputStream openRecordInput(int n) throws Exception
	{
		RecordStore store = RecordStore.openRecordStore("rec" + n, false);
		try
		{
			return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		}
		finally
		{
			store.closeRecordStore();
		}
	}

	// The record is stored when the stream is closed
	public static DataOutputStream openRecordOutput(final int n)
	{
		return new DataOutputStream(new ByteArrayOutputStream()
		{
			public void close() throws IOException
			{
				try
				{
					RecordStore store = RecordStore.openRecordStore("rec" + n, true);
					if (store.getNumRecords() == 0)
						store.addRecord(buf, 0, count);
					else
						store.setRecord(1, buf, 0, count);
					store.closeRecordStore();
				}
				catch (Exception e)
				{
					throw new IOException(e.toString());
				}
			}
		});
	}

	// Makes room for kb kilobytes by collecting garbage now
	public static void reserveMemory(int kb)
	{
		byte[] room = new byte[kb * 1024];
		room = null;
		System.gc();
	}

	// Due when no check was granted within the last days
	public static boolean isCheckDue(int days)
	{
		return System.currentTimeMillis() - lastGrant() >= days * 86400000L;
	}

	public static void setAuthorized(boolean granted) throws IOException
	{
		long last = lastGrant();
		DataOutputStream out = openRecordOutput(authRecord);
		out.writeBoolean(granted);
		out.writeLong(granted ? System.currentTimeMillis() : last);
		out.close();
	}

	private static long lastGrant()
	{
		try
		{
			DataInputStream in = openRecordInput(authRecord);
			in.readBoolean();
			return in.readLong();
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
