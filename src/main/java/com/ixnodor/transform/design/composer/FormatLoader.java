package com.ixnodor.transform.design.composer;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.IMessageCatalog;
import com.ixnodor.transform.design.InputFormat;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.MessageInitializer;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FormatLoader class is used by other classes to load I/O formats and internal messages
 * ({@link InputFormat}, {@link OutputFormat}, {@link ExternalMessage}) objects
 *
 **/

public class FormatLoader {

	/** Reference to a VolanteComposer object */
	protected VolanteComposer composer;

	/**
	 * FormatLoader constructor.
	 * @param composer specifies the reference to a VolanteComposer object
	 *
	 * @see VolanteComposer
	 */
	public FormatLoader(VolanteComposer composer) {
		// Used to open cartridges and to list message catalogs.
		this.composer = composer;
	}

	/**
	 * Extracts the format name from an I/O format or from an internal message as specified within the .CAR file
	 * @param carFormat the .CAR file path and format name in a single string separated by "!"
	 * @return format name that is stored as the part of the CarFormat string after "!"
	 * @see #loadCartridge(String)
	 * @see #loadFormat(Cartridge, String)
	 * @see #loadFormatOrInternalMessage(String)
	 * @see #loadCartridgeMessage(String)
	 */
	public static String getFormatName(String carFormat) {
		// Splits at the first "!", so "c:\a\b.car!Fmt" gives "Fmt". Without a "!", indexOf returns
		// -1 and the whole string comes back.
		int formatNameIndex = carFormat.indexOf("!");
		String formatName = carFormat.substring(formatNameIndex + 1);
		return formatName;
	}

	/**
	 * Loads the internal message object from a .CAR file based on the .CAR file name and the internal message name within the .CAR file
	 * @param carFormat the .CAR file path and format name in a single string separated by "!"
	 * @see #loadInternalMessage(Cartridge, String)
	 * @see #getFormatName(String)
	 */
	public InternalMessage loadInternalMessage(String carFormat) throws Exception {
		// Throws if "!" is missing or the cartridge part does not end in ".car". Returns null if
		// no internal message has the name.
		Cartridge cart = loadCartridge(carFormat);
		String btName = getFormatName(carFormat);
		return loadInternalMessage(cart, btName);
	}

	/**
	 * Loads the internal message object from a Cartridge object
	 * @param cart Cartridge object that contains the internal message
	 * @param btName internal message name
	 * @see #loadInternalMessage(String)
	 */
	public InternalMessage loadInternalMessage(Cartridge cart, String btName) throws Exception {

		List bts = cart.getInternalMessages();

		// Case-sensitive exact match, and the first match wins.
		for (int i = 0; i < bts.size(); i++) {
			InternalMessage bt = (InternalMessage) bts.get(i);
			if (bt.getName().equals(btName)) {
				return bt;
			}
		}
		return null;
	}
	
	/**
	 * Returns the list of internal message(s) in a given cartridge 
	 * @param carFormat the .CAR file path and format name
	 * @return List of internal messages
	 * @throws Exception
	 */
	public List getInternalMessages(String carFormat) throws Exception {
		// The whole string is taken as the cartridge path here; there is no "!" split.
		Cartridge cart = openCartridge(carFormat);
		return cart.getInternalMessages();
	}

	/**
	 * Returns an object for the specified I/O format or internal message within a .CAR file
	 * @param carFormat the .CAR file path and format name (e.g. [c:\test\mycar.car]![myformat])
	 * @return format object
	 * @see #loadFormat(Cartridge, String)
	 * @see #loadInternalMessage(Cartridge, String)
	 */
	public IDesignElement loadFormatOrInternalMessage(String carFormat)
		throws Exception {

		Cartridge cart = loadCartridge(carFormat);

		String messageName = getFormatName(carFormat);

		// Internal messages are searched first, so one with the same name shadows an I/O format.
		InternalMessage bt = loadInternalMessage(cart, messageName);

		if (bt == null) {
			MessageFormat messageFormat = loadFormat(cart, messageName);

			if (messageFormat == null) {
				throw new Exception(
					"unable to locate I/O format '"
						+ messageName
						+ "' in the cartridge "
						+ carFormat);
			}
			return (IDesignElement) messageFormat;
		} else {
			return bt;
		}
	}

    /**
     * Opens a .CAR file if a .CAR file name is specified
     * @param carName .CAR file name
     * @return Cartridge object
     */
	public Cartridge openCartridge(String carName) throws Exception {
		File car = new File(carName);
		// The canonical path gives the composer one absolute form for relative paths or paths
		// containing "..". It can throw IOException.
		String carFile = car.getCanonicalPath();
		
		Cartridge cartridge = composer.openCartridge(carFile);
		if (cartridge != null) {
			return cartridge;
		} else {
			throw new Exception("Error opening cartridge");
		}
	}

    /**
     * Loads a .CAR file
     * @param carFormat the .CAR file path and format name (e.g. [c:\test\mycar.car]![myformat])
     * @return Cartridge object
     */
	private Cartridge loadCartridge(String carFormat) throws Exception {

		// The part before the first "!" must end in lowercase ".car". endsWith is case-sensitive,
		// so ".CAR" is rejected.
		int formatNameIndex = carFormat.indexOf("!");
		if (formatNameIndex == -1) {
			throw new Exception(
				"Format name not specified (e.g. c:\\test\\mycar.car!myformat)");
		}
		String formatName = carFormat.substring(formatNameIndex + 1);

		String carName = carFormat.substring(0, formatNameIndex);

		//check for a valid CAR extension
		if (carName.endsWith(".car")) {
			System.out.println("[CAR]" + carName);
			return openCartridge(carName);
		}

		throw new Exception("Not a valid cartridge name " + carName);

	}

    /**
     * Returns the output format (also called message) object for the specified I/O format or .CAR format
     * @param standard standard name
     * @param carFormat I/O format name
     * @param version version associated with the format
     * @param options RawTranslationOptions specified while loading the data
     * @param cxt SerializationContext used for serializing the format
     * @return format object
     * @see #loadCartridgeMessage(String)
     * @see #loadStandardMessage(String, String, String, Map, SerializationContext)
     */
	public MessageFormat loadFormat(
		String standard,
		String carFormat,
		String version,
		Map options,
		SerializationContext cxt)
		throws Exception {
		// Any ".car" anywhere in the string selects the cartridge route. On that route standard,
		// version, options and cxt are unused.
		if (carFormat.indexOf(".car") != -1) {
			return loadCartridgeMessage(carFormat);
		} else {
			return loadStandardMessage(standard, carFormat, version, options, cxt);
		}
	}

    /**
     * Loads an I/O format from a .CAR file
     * @param carFormat the .CAR file path and format name (e.g. [c:\test\mycar.car]![myformat])
     * @return format object
     * @see #loadCartridge(String)
     */
	private MessageFormat loadCartridgeMessage(String carFormat)
		throws Exception {

		Cartridge cart = loadCartridge(carFormat);

		String formatName = getFormatName(carFormat);

		MessageFormat messageFormat = loadFormat(cart, formatName);

		if (messageFormat == null) {
			throw new Exception(
				"unable to locate external message '"
					+ formatName
					+ "' in the cartridge "
					+ carFormat);
		}

		return messageFormat;
	}

	/**
   * Loads the I/O format object for the specified information. If a standard name is specified,
   * only the message catalog with that name is searched; otherwise matching formats are looked up
   * across all standard message catalogs
   *
   * @param standard standard name
   * @param formatName I/O format name
   * @param version represents the format version
   * @param options RawTranslationOptions specified while loading the data
   * @param cxt SerializationContext used for serializing the data
   * @return format object
   * @see VolanteComposer#getMessageCatalogs()
   */
	public MessageFormat loadStandardMessage(
		String standard,
		String formatName,
		String version,
		Map options,
		SerializationContext cxt)
		throws SerialException {

		// A null or empty standard searches every catalog, and catalog names are compared ignoring
		// case. The first catalog with exactly one match wins, and null is returned when none
		// match.
		List list = composer.getMessageCatalogs();
		MessageFormatInfo formatInfo =
			new MessageFormatInfo(standard, formatName, version);

		for (int i = 0; i < list.size(); i++) {

			IMessageCatalog messageCatalog = (IMessageCatalog) list.get(i);
			if (StringUtils.isEmpty(standard)
				|| messageCatalog.getName().equalsIgnoreCase(standard)) {
				
				MessageFormatInfo[] foundMessageInfos =
					messageCatalog.getMatchingMessages(formatInfo);

				// More than one match in a catalog throws, even if a later catalog would match
				// uniquely.
				if (foundMessageInfos.length > 1) {
					throw new SerialException("Multiple messages matches with specified format and/or version");
				} else if (foundMessageInfos.length > 0) {
					
					MessageFormatInfo matchInfo = foundMessageInfos[0];

					return loadMessage(messageCatalog, matchInfo, options, cxt);
				}
			}
		}

		return null;
	}

	/**
     * Loads the MessageFormat object for the specified MessageFormatInfo object
     * @param messageCatalog MessageCatalog object from which a MessageFormat object needs to be loaded
     * @param matchInfo MessageFormatInfo object containing information such as standard name, version, and format name
     * @param messageOptions RawTranslationOptions specified while loading the data
     * @param cxt SerializationContext used for serializing the data
     * @return MessageFormat object
     */
	private MessageFormat loadMessage(
		IMessageCatalog messageCatalog,
		MessageFormatInfo matchInfo,
		Map messageOptions,
		SerializationContext cxt)
		throws SerialException {
		try {
			// cxt must be a CartridgeSerializationContext. Any exception in this block, including
			// a failed cast, switches to messageCatalog.loadMessage.
			CartridgeSerializationContext cartridgeSerializationContext =
				(CartridgeSerializationContext) cxt;
			CartridgeDesigner cartridgeDesigner =
				cartridgeSerializationContext.getCartridgeDesigner();
			CartridgeDesigner.ExternalMessageFactory externalMessageFactory =
				cartridgeDesigner.getExternalMessage(matchInfo.getStandard());
			MessageInitializer messageInitializer =
				externalMessageFactory.getMessageInitializer();
			IMessage message = messageCatalog.createMessage(matchInfo);
			// messageOptions is copied last, so its "name" or "version" entries override the
			// catalog values. A null messageOptions throws inside the try and takes the fallback.
			HashMap options = new HashMap();
			options.put("name", matchInfo.getStandardName());
			options.put("version", matchInfo.getStandardVersion());
			options.putAll(messageOptions);
			messageInitializer.initialize(message, options, cxt);
			return (MessageFormat) message;
		} catch (Exception e) {
			e.printStackTrace();
			IMessage message = messageCatalog.loadMessage(matchInfo, cxt);
			return (MessageFormat) message;
		}
	}

	/**
     * Loads the format object for a given format name in a .Car file
     *
     * @param cart Cartridge object that contains the specified format name
     * @param formatName name of the format object that needs to be loaded
     * @return MessageFormat object for the format
     */
	public MessageFormat loadFormat(Cartridge cart, String formatName) {
		MessageFormat messageFormat = null;
		List formats = cart.getInputMessages();
		formats.addAll(cart.getOutputMessages());
		formats.addAll(cart.getExternalMessages());

		// Returns the first element with the exact name, searching input, output and external
		// messages in that order, or null.
		for (int i = 0; i < formats.size(); i++) {
			DesignElement elm = (DesignElement) formats.get(i);
			if ((elm instanceof InputFormat
				|| elm instanceof OutputFormat
				|| elm instanceof ExternalMessage)
				&& elm.getName().equals(formatName)) {

				messageFormat = (MessageFormat) elm;
				break;

			}
		}

		return messageFormat;
	}

}
