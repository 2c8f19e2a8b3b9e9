/*
 * Writes data behind a six-byte prefix (magic, version, option byte) and an optional
 * length-prefixed header, both sent straight to the raw stream. The body then passes through
 * deflate, then PBE encryption, then the raw stream. Options are fixed in the constructor, and
 * close must run to finish deflate and the final cipher block. A main entry point expands its file
 * arguments and rewrites each file in this format, using a temp file when output and input names
 * match.
 */
package com.ixnodor.transform.io;

import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.GlobFilenameFilter;
import com.ixnodor.transform.util.IOUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * This class has the opposite effect of {@link EncInputStream}.
 * 
 */
public class EncOutputStream extends OutputStream
{
	/**
	 * Raw destination: the prefix and header are written here directly, bypassing compression and
	 * encryption.
	 */
	private OutputStream directOut;
	private int streamOption;
	/**
	 * Head of the chain that every write goes to; it is directOut itself when VOLANTE is unset.
	 */
	private OutputStream out;

	/*
	 * Uses STREAM_OPTION_DEFAULT, the combination of STREAM_OPTION_VOLANTE,
	 * STREAM_OPTION_ENCRYPTED and STREAM_OPTION_ZIPPED
	 */
	public EncOutputStream(String fileName) throws IOException
	{
		this(createOutputStream(fileName), Enc.STREAM_OPTION_DEFAULT, null, Enc.DEFAULT_PASSWORD, null);
	}

	/*
	 * Uses STREAM_OPTION_DEFAULT, the combination of STREAM_OPTION_VOLANTE,
	 * STREAM_OPTION_ENCRYPTED and STREAM_OPTION_ZIPPED
	 */
	public EncOutputStream(OutputStream directOut) throws IOException
	{
		this(directOut, Enc.STREAM_OPTION_DEFAULT, null, Enc.DEFAULT_PASSWORD, null);
	}

	public EncOutputStream(OutputStream directOut, int streamOption) throws IOException
	{
		this(directOut, streamOption, null, Enc.DEFAULT_PASSWORD, null);
	}

	public EncOutputStream(String fileName, int streamOption) throws IOException
	{
		this(createOutputStream(fileName), streamOption, null, Enc.DEFAULT_PASSWORD, null);
	}

	/**
	 * @param fileName
	 * @param streamOption
	 *            Default value: STREAM_OPTION_VOLANTE | STREAM_OPTION_ENCRYPTED |
	 *            STREAM_OPTION_ZIPPED
	 * @param header
	 *            When null, a header is not written.
	 * @param systemPassword
	 *            This is the system password used to encrypt the stream.
	 * @param userPassword
	 *            This is the user provided password which is appended to the
	 *            system password. A null value means that no user password is
	 *            used.
	 * @throws IOException
	 */
	public EncOutputStream(String fileName, int streamOption, byte[] header, char[] systemPassword, char[] userPassword)
			throws IOException
	{
		this(createOutputStream(fileName), streamOption, header, systemPassword, userPassword);
	}

	/**
	 * @param directOut
	 */
	public EncOutputStream(OutputStream directOut, int streamOption, byte[] header, char[] systemPassword,
			char[] userPassword) throws IOException
	{
		super();
		this.directOut = directOut;
		
		if(header != null){
			// The flags are added before the prefix is written, so the option byte records them;
			// for example, the default 0x07 with a header and a user password becomes 0x1F.
			streamOption |= Enc.STREAM_OPTION_HEADER;
		}
		
		if(userPassword != null){
			streamOption |= Enc.STREAM_OPTION_USER_PASSWORD;
		}

		this.streamOption = streamOption;
		// Without VOLANTE, no prefix is written and data passes through unchanged, even if other
		// bits are set.
		if((streamOption & Enc.STREAM_OPTION_VOLANTE) != 0){
			writeStreamHeader(header);
			out = createEncStream(directOut, systemPassword, userPassword);
		}else{
			out = directOut;
		}
	}
	
	private OutputStream createEncStream(OutputStream directOut, char[] systemPassword, char[] userpassword) throws IOException
	{
		OutputStream os = directOut;
		char[] password = (char[]) ArrayUtils.add(systemPassword, userpassword);
		if( (streamOption & Enc.STREAM_OPTION_ENCRYPTED) != 0){
			// The cipher wraps the raw stream first and deflate wraps the cipher, so data is
			// compressed before it is encrypted.
			os = encryptOutputStream(os, password);
		}
		if((streamOption & Enc.STREAM_OPTION_ZIPPED) != 0){
			os = new DeflaterOutputStream(os);
		}
		return os;
	}
		
	public static OutputStream encryptOutputStream(OutputStream os, char[] password) throws IOException
	{
		try
		{
			Cipher pbeCipher = Enc.createCipher(Cipher.ENCRYPT_MODE, password);
			CipherOutputStream cos = new CipherOutputStream(os, pbeCipher);
			return cos;
		}
		catch(GeneralSecurityException e)
		{
			throw new IOException("Error creating output stream " + e.getMessage());
		}
	}

	protected void writeStreamHeader(byte[] header) throws IOException
	{
		// write magic bits and version
		directOut.write(Enc.STREAM_MAGIC1);
		directOut.write(Enc.STREAM_MAGIC2);
		directOut.write(Enc.STREAM_MAGIC3);
		directOut.write(Enc.STREAM_MAGIC4);
		directOut.write(Enc.STREAM_VERSION);
		// write(int) keeps only the low 8 bits, so option values above 0xFF lose their high bits.
		directOut.write(streamOption);
		
		if(header != null){
			DataOutputStream dataOutputStream = new DataOutputStream(directOut);
			// A 4-byte big-endian length, then the bytes; a reader learns that this block exists
			// from the HEADER bit in the option byte.
			dataOutputStream.writeInt(header.length);
			dataOutputStream.write(header);
		}
	}

	/**
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(int b) throws IOException
	{
		out.write(b);
	}

	/**
	 * @see java.io.OutputStream#write(byte[])
	 */
	@Override
	public void write(byte[] b) throws IOException
	{
		write(b, 0, b.length);
	}

	/**
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
	}

	/**
	 * @see java.io.OutputStream#flush()
	 */
	@Override
	public void flush() throws IOException
	{
		out.flush();
	}

	/**
	 * @see java.io.OutputStream#close()
	 */
	@Override
	public void close() throws IOException
	{
		// A failed flush is ignored so that close still runs. Closing out closes the whole chain
		// down to directOut, which finishes the deflate data and the final cipher block.
		try
		{
			flush();
		}
		catch(IOException e)
		{
		}
		out.close();
	}

	private static BufferedOutputStream createOutputStream(String fileName) throws FileNotFoundException
	{
		return new BufferedOutputStream(new FileOutputStream(fileName));
	}

	/**
	 * Copies inputFilename through EncInputStream into a new EncOutputStream in 2048-byte chunks.
	 * When both names are equal, it writes to "<name>.tmp" and then replaces the target, so
	 * "a.txt" to "a.txt" goes through "a.txt.tmp".
	 */
	private static void encrypt(String inputFilename, String outFilename, int option) throws IOException
	{
		String actualOutputFileName = outFilename;
		if( inputFilename.equals(outFilename) )
		{
			outFilename = outFilename + ".tmp";
		}
		
		// Create encrypted stream
		EncOutputStream encOutputStream = new EncOutputStream(outFilename, option);

		try
		{
			EncInputStream inFile = new EncInputStream(inputFilename);

			byte[] buffer = new byte[2048];
			try
			{

				while( true )
				{
					// Read in the next chunk
					int read = inFile.read(buffer);
	
					if( read == -1 )
					{
						break;
					}
	
					// write encoded output
					encOutputStream.write(buffer, 0, read);
				}
				
			}
			finally
			{
				inFile.close();
			}

		}
		finally
		{
			// The nested finally blocks close the input first, then the output, even when the copy
			// throws.
			encOutputStream.close();
		}

		// Only the in-place case needs the swap: the existing target is deleted, then the temp
		// file is renamed onto it.
		if( !outFilename.equals(actualOutputFileName) )
		{
			File actualOut = new File(actualOutputFileName);
			if( actualOut.exists() )
			{
				actualOut.delete();
			}
			new File(outFilename).renameTo(actualOut);
		}
	}

	// ---- Class variables and methods used by main() ----
	public static boolean deleteOriginal = false;
	public static String outputExtension = null;
	public static int option = Enc.STREAM_OPTION_DEFAULT;

	public static void main(String[] args) throws IOException
	{
		args = consumeOptions(args);
		if( args.length == 0 )
		{
			System.out.println("encrypt [-ext outputExtension] [-delete] fileordir");
			System.exit(-1);
		}
		String outFilename = null;

		List allFiles = new ArrayList();
		for( int i = 0; i < args.length; i++ )
		{
			String arg = args[i];
			List files = getAllFiles(arg);
			allFiles.addAll(files);
		}
		for( int i = 0; i < allFiles.size(); i++ )
		{
			String infile = (String) allFiles.get(i); 
			// The output name starts as the input name, so without -ext every file is rewritten in
			// place through encrypt's temp-file path; with -ext, IOUtil.replaceExtension derives
			// the name.
			String outFile = (outFilename == null ? infile : outFilename);
			if( outputExtension != null )
			{
				outFile = IOUtil.replaceExtension(outFile, outputExtension);
			}
			encrypt(infile, outFile, option);
			// The original is deleted only when the output name differs, so a file rewritten in
			// place is never deleted.
			if( deleteOriginal && !outFile.equals(infile) )
			{
				new File(infile).delete();
			}
		}
	}
	
	static List getAllFiles(String name)
	{
		File file = new File(name).getAbsoluteFile();
		List allFiles;
		if( file.isDirectory() )
		{
			allFiles = IOUtil.getAllFiles(file.getAbsolutePath(), true);
		}
		else
		{
			String dir = file.getParent();
			String filter = file.getName();
			System.out.println(filter);
			GlobFilenameFilter globFilenameFilter = new GlobFilenameFilter(filter);
			allFiles = IOUtil.getAllFiles(dir, true, globFilenameFilter);
		}
		return allFiles;
	}

	/**
	 * Matching uses startsWith, so "-deleteAll" also counts as -delete. -ext and -option take the
	 * next argument, and throw ArrayIndexOutOfBoundsException when it is missing. Dash arguments
	 * that match no option are kept as file names.
	 */
	static String[] consumeOptions(String[] args)
	{
		// Options are consumed; all other arguments are returned.
		List commands = new ArrayList();
		for( int i = 0; i < args.length; i++ )
		{
			String arg = args[i];
			if( arg.startsWith("-") )
			{
				if( arg.startsWith("-delete") )
				{
					deleteOriginal = true;
					continue;
				}
				if( arg.startsWith("-ext") )
				{
					i++;
					outputExtension = args[i];
					continue;
				}
				if( arg.startsWith("-option") )
				{
					i++;
					// The value is parsed as decimal; for example, "-option 3" gives VOLANTE |
					// ENCRYPTED without deflate.
					option = Integer.parseInt(args[i]);
					continue;
				}
			}
			commands.add(arg);
		}
		return (String[]) commands.toArray(new String[commands.size()]);

	}

}
