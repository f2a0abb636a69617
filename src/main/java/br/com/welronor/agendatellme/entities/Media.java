/*
 * Gson model of one media item, where every field accepts either a PascalCase or a camelCase JSON
 * key and is written back under the PascalCase one; primitive fields fall back to 0 or false when
 * their key is absent.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

public class Media
{
	@SerializedName(value = "Id", alternate = "id")
	public int id;
	@SerializedName(value = "ParentId", alternate = "parentId")
	public int parentId;
	@SerializedName(value = "FileName", alternate = "fileName")
	public String FileName;
	@SerializedName(value = "Message", alternate = "message")
	public String message;
	@SerializedName(value = "PreviewLink", alternate = "previewLink")
	public String previewUrl;
	@SerializedName(value = "DonwloadLink", alternate = "donwloadLink")
	public String imageUrl;
	@SerializedName(value = "IsDirectory", alternate = "isDirectory")
	public boolean isDirectory;
	@SerializedName(value = "IsNew", alternate = "isNew")
	public boolean isNew;
	@SerializedName(value = "HasSaveMedia", alternate = "hasSaveMedia")
	public boolean hasSaveMedia;
	@SerializedName(value = "CountTotalMediaUnchecked", alternate = "countTotalMediaUnchecked")
	public int countTotalMediaUnchecked;
	@SerializedName(value = "IsHtml", alternate = "isHtml")
    public boolean isHtml;
}
