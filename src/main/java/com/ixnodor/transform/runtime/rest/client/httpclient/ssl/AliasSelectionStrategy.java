/*
 * Chooses which client key alias to present in a TLS handshake, from a set built once in the
 * constructor by splitting the input on commas, trimming each piece and dropping blank ones, so
 * "a1 , , a2" gives a1 and a2.
 */
package com.ixnodor.transform.runtime.rest.client.httpclient.ssl;

import com.ixnodor.transform.util.StringUtils;

import java.net.Socket;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.ssl.PrivateKeyDetails;
import org.apache.http.ssl.PrivateKeyStrategy;

public class AliasSelectionStrategy implements PrivateKeyStrategy {

    private Set keyAliases = new HashSet();

    // key aliases string can be like "a1 , a2 , a3"
    public AliasSelectionStrategy(String aliasStr){
        String[] aliases = StringUtils.split(aliasStr, ',');
        for (int i = 0; i < aliases.length; i++) {
            String alias = StringUtils.trim(aliases[i]);
            if(StringUtils.isNotEmpty(alias)){
                keyAliases.add(alias);
            }
        }
    }

    /**
     * Returns the first candidate key, in the map's iteration order, that is also in the
     * configured set, or null when none match.
     */
    public String chooseAlias(Map<String, PrivateKeyDetails> aliases, Socket socket){
        for (String alias : aliases.keySet()) {
            if(keyAliases.contains(alias)){
                return alias;
            }
        }
        return null;
    }
}
