/*
 * Serializes a References collection as a references element containing one reference element per
 * entry, each with a type, relative and absolute paths, a hint and an optional read-only flag.
 * read clears the collection and rebuilds each entry as a ReferenceInfo. It then turns each one
 * into a Reference through the ReferenceResolver held by the serialization context, which must be
 * a CartridgeSerializationContextImpl. writeNode writes entries in list order, and read adds them
 * back in document order, so the order survives a round trip.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.Reference;
import com.ixnodor.transform.design.ReferenceInfo;
import com.ixnodor.transform.design.ReferenceResolver;
import com.ixnodor.transform.design.References;
import com.ixnodor.transform.design.composer.CartridgeSerializationContextImpl;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Streams all the references contained in an XML file
 * 
 *  <references>
 *   <reference>
 *     <type>Alpha</type>
 *     <absolute-path>/folder/svr_13579</absolute-path>
 *     <relative-path>/folder/svr_13579</relative-path>
 *     <reference-hint>svr_13579 [Alpha]</reference-hint>
 *    <read-only>false</read-only>
 *   </reference>
 *   <reference>
 *     <type>Transform Script</type>
 *     <absolute-path>/folder/trn_13579</absolute-path>
 *     <relative-path>/folder/trn_13579</relative-path>
 *     <reference-hint>trn_13579 [Transform Script]</reference-hint>
 *   </reference>
 *    whatever.....
 *   </references>
 *     
 */

public class ReferencesXML extends DesignElementXML {

	public static final String REFERENCES_TAG = "references";
	public static final String RELATIVE_PATH = "relative-path";
	public static final String ABSOLUTE_PATH = "absolute-path";
	public static final String REFERENCE_TAG = "reference";
	public static final String REFERENCE_HINT = "reference-hint";
	private static final String READ_ONLY = "read-only";

	public String getRootTag() {
		return REFERENCES_TAG;
	}

	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt)
			throws SerialException {
		StringBuffer toRet = new StringBuffer();
		References references = (References) elm;
		// The root's type attribute carries the name returned by getDesignElementName for this
		// collection.
		toRet.append(startTagWithAttr(getRootTag(), "type",
				getDesignElementName(references, cxt)));

		// This is a raw list, and each item is cast to Reference, so it must hold only Reference
		// objects.
		List refs = references.getReferences();

		for (int i = 0; i < refs.size(); i++) {
			Reference reference = (Reference) refs.get(i);

			toRet.append(startTag(REFERENCE_TAG));
			toRet.append(tagValue("type", reference.getReferenceType()));
			toRet.append(tagValue(RELATIVE_PATH, reference.getRelativePath()));
			toRet.append(tagValue(ABSOLUTE_PATH, reference.getAbsolutePath()));
			toRet.append(tagValue(REFERENCE_HINT, reference.getReferenceHint()));
			// read-only is written only when false; reading defaults to true
			if (!reference.isReadonly()) {
				toRet.append(tagValue(READ_ONLY, reference.isReadonly()));
			}
			toRet.append(endTag(REFERENCE_TAG));
		}
		toRet.append(endTag(getRootTag()));
		return toRet;
	}

	public void read(IDesignElement elm, Element nd, SerializationContext cxt)
			throws SerialException {

		References references = (References) elm;

		checkRootTag(nd, cxt);
		// Clearing first makes read replace the collection rather than merge into it. A references
		// element with no reference children leaves the collection empty.
		references.removeAll();
		NodeList allRefs = getChildElementsByTagName(nd, REFERENCE_TAG);

		for (int i = 0; i < allRefs.getLength(); i++) {
			Element itemElm = (Element) allRefs.item(i);

			// Each value is looked up by tag name, so child order inside a reference does not
			// matter. Missing children are passed on as whatever getSingleChildElementValue
			// returns, and only read-only has a default.
			String designElementType = getSingleChildElementValue(itemElm,
					"type");
			String relativePath = getSingleChildElementValue(itemElm,
					RELATIVE_PATH);
			String absolutePath = getSingleChildElementValue(itemElm,
					ABSOLUTE_PATH);
			String referenceHint = getSingleChildElementValue(itemElm,
					REFERENCE_HINT);
			boolean readOnly = getSingleChildElementBooleanValue(itemElm,
					READ_ONLY, true);

			ReferenceInfo referenceInfo = new ReferenceInfo(designElementType,
					relativePath, absolutePath);
			referenceInfo.setReadonly(readOnly);
			referenceInfo.setReferenceHint(referenceHint);
			// Every entry goes through createReference, so every read needs a cartridge
			// serialization context.
			Reference reference = createReference(referenceInfo, cxt);
			references.addReference(reference);
		}
	}

	/**
	 * Casts cxt to CartridgeSerializationContextImpl, so any other context type causes a
	 * ClassCastException. The resolver receives the cast context together with the info.
	 */
	public Reference createReference(ReferenceInfo referenceInfo,
			SerializationContext cxt) throws SerialException {

		CartridgeSerializationContextImpl cartridgeSerializationContext = (CartridgeSerializationContextImpl) cxt;

		ReferenceResolver referenceResolver = cartridgeSerializationContext
				.getReferenceResolver();

		Reference reference = referenceResolver.createReference(referenceInfo,
				cartridgeSerializationContext);
		return reference;
	}
}
