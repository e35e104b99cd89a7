/*
 * Writes scene nodes to JSON as their world position in an {x, y, z} object; reading is not
 * supported and throws UnsupportedOperationException. A static Moshi instance registers this
 * adapter for Node and builds the list adapter returned by get(), so a list of nodes becomes an
 * array of position objects, with null nodes written as JSON null.
 */
package com.lanmezo.extras.ar;

import androidx.annotation.Keep;

import com.google.ar.sceneform.Node;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.List;

@Keep
public class NodeJsonAdapter extends JsonAdapter<Node> {

    /**
     * Built once when the class loads, and shared by every caller of get().
     */
    private static final Moshi MOSHI;
    private static final JsonAdapter<List<? extends Node>> JSON_ADAPTER;
    static {
        Moshi.Builder builder = new Moshi.Builder();
        builder.add(Node.class, new NodeJsonAdapter());
        MOSHI = builder.build();
        JSON_ADAPTER = MOSHI.adapter(Types.newParameterizedType(List.class, Node.class));
    }

    public static JsonAdapter<List<? extends Node>> get(){
        return JSON_ADAPTER;
    }

    @Override
    public Node fromJson(JsonReader jsonReader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void toJson(JsonWriter jsonWriter, Node node) throws IOException {
        if(node == null){
            jsonWriter.nullValue();
            return;
        }

        // The world position, not the local one, so the transforms of parent nodes are included.
        final com.google.ar.sceneform.math.Vector3 position = node.getWorldPosition();
        jsonWriter.beginObject();

        jsonWriter.name("x");
        jsonWriter.value(position.x);

        jsonWriter.name("y");
        jsonWriter.value(position.y);

        jsonWriter.name("z");
        jsonWriter.value(position.z);

        jsonWriter.endObject();
    }
}
