package app.network;

import org.apache.http.client.methods.HttpPost;

/**
 * Sobrecarga da classe do HttpClient para possibilitar o uso do verbo
 * DELETE.
 */
public class CustomHttpPost extends HttpPost{
  public CustomHttpPost(String url){
    super(url);
  }

  @Override
  public String getMethod(){
    return "DELETE";
  }
}
