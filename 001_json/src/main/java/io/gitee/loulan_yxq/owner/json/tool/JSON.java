/*
 * An empty final subclass that offers JsonTool's members under the name JSON.
 */
package io.gitee.loulan_yxq.owner.json.tool;

public final class JSON extends JsonTool {

}
